/*
 * Applies an undo to a data set: it restores the previews held for undo, runs every delegate event
 * over the list, adjusts the total count, pushes the result to the controller and clears the undo
 * cache. Subclass init must set delegateEventList before any update call.
 */
package com.zalvono.dsmail.model.datachanged.undo

import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.datasource.controller.DataSetController
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview
import com.zalvono.dsmail.model.datachanged.BaseDataChangedEvent
import com.zalvono.dsmail.model.datachanged.actionevent.UndoAbleEvent

abstract class UndoActionEvent<T : UndoAbleEvent> : BaseDataChangedEvent() {

	/**
	 * Reading this before a subclass assigns it throws UninitializedPropertyAccessException.
	 */
	protected lateinit var delegateEventList: List<T>

	override fun updateDataSet(dataSetController: DataSetController) {
		val currentThreadList = dataSetController.queryDataSet().threadList
		val dataSourceInfo = dataSetController.dataSourceInfo
		val currentTotalCount = dataSetController.queryTotalCount()
		val currentSize = currentThreadList.size

		// add back the threads kept for undo, then apply the delegate events
		val targetMessageThreadList = dataSetController.getMessageThreadListForUndo()
		currentThreadList.addAll(targetMessageThreadList)
		updateThreadList(currentThreadList, dataSourceInfo)
		// The total moves by the net size change; e.g. total 50, size 20, 3 restored and 1 pruned
		// gives size 22, so the total becomes 52.
		val updatedTotalCount = currentTotalCount + (currentThreadList.size - currentSize)

		dataSetController.updateDataSetForActionEvent(currentThreadList, updatedTotalCount)

		// clear undo cache
		dataSetController.clearMessageThreadListForUndo()
	}

	override fun updateThreadList(threadPreviewList: MutableList<MessageThreadPreview>, dataSourceInfo: DataSourceInfo): Boolean {
		// Each delegate scans the whole list, and the size step runs once after all of them.
		val updated = delegateEventList.fold(false) { updated, event -> updated or event.updateThreadListContent(threadPreviewList) }
		if (updated) {
			updateThreadListSize(threadPreviewList, dataSourceInfo)
		}
		return updated
	}

	fun updateThread(messageThreadPreview: MessageThreadPreview): Boolean = delegateEventList
			.fold(false) { updated, event -> updated or event.updateThread(messageThreadPreview) }

	protected abstract fun updateThreadListSize(threadPreviewList: MutableList<MessageThreadPreview>, dataSourceInfo: DataSourceInfo)
}
