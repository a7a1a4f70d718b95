/*
 * Drops deleted threads from a cached preview list: both constructors copy the given ids into a
 * private list, which updateThreadList matches against each preview id.
 */
package com.zalvono.dsmail.model.datachanged.actionevent

import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview

class ThreadDeletedEvent : CacheDataSetActionEvent {
	private val threadList: ArrayList<Long>

	constructor(threadId: Long) {
		this.threadList = ArrayList()
		threadList.add(threadId)
	}

	constructor(threadIdList: List<Long>) {
		this.threadList = ArrayList()
		threadList.addAll(threadIdList)
	}

	override fun updateThreadList(threadPreviewList: MutableList<MessageThreadPreview>, dataSourceInfo: DataSourceInfo): Boolean {
		// removeIf returns true only if some preview matched, so an empty id list reports no
		// change.
		return threadPreviewList.removeIf {
			this.threadList.contains(it.id)
		}
	}
}
