/*
 * Base for thread events that edit previews in place: updateThreadList runs updateThread over
 * every preview, and only if something changed does it let the subclass prune the list through
 * updateThreadListSize.
 */
package com.zalvono.dsmail.model.datachanged.actionevent

import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview

/**
 * DataChangeEvent for thread, include:
 * LabelChanged...
 */
abstract class UndoAbleEvent : CacheDataSetActionEvent() {

	override fun updateThreadList(threadPreviewList: MutableList<MessageThreadPreview>, dataSourceInfo: DataSourceInfo): Boolean {
		val updated =  updateThreadListContent(threadPreviewList)
		if (updated) {
			updateThreadListSize(threadPreviewList, dataSourceInfo)
		}
		return updated
	}

	/**
	 * Both operands of the infix or are evaluated, so updateThread runs on every preview even
	 * after an earlier one returned true.
	 */
	internal fun updateThreadListContent(threadPreviewList: MutableList<MessageThreadPreview>): Boolean  = threadPreviewList
			.fold(false) {
				updated, preview -> updated or updateThread(preview)
			}

	abstract fun updateThread(messageThreadPreview: MessageThreadPreview): Boolean

	protected abstract fun updateThreadListSize(threadPreviewList: MutableList<MessageThreadPreview>, dataSourceInfo: DataSourceInfo)

}
