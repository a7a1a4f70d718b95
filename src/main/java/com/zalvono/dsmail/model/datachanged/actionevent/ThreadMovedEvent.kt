/*
 * Removes moved threads from a cached preview list, but only when the data source says threads may
 * leave it after a move to targetMailboxId; otherwise it reports no change.
 */
package com.zalvono.dsmail.model.datachanged.actionevent

import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview

class ThreadMovedEvent(private val threadList: List<Long>,
                       private val targetMailboxId: Int) : CacheDataSetActionEvent() {

	override fun updateThreadList(threadPreviewList: MutableList<MessageThreadPreview>, dataSourceInfo: DataSourceInfo): Boolean {
		return if (dataSourceInfo.isThreadMayDisappearAfterMove(targetMailboxId)) {
			threadPreviewList.removeIf { threadList.contains(it.id) }
		} else {
			false
		}
	}
}
