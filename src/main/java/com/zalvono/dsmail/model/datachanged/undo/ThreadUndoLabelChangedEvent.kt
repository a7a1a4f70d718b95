/*
 * Undoes label changes thread by thread: each map entry becomes a ThreadLabelChangedEvent for that
 * single thread with its own add and remove lists. Pruning reuses the label-based size rule of
 * ThreadLabelChangedEvent.
 */
package com.zalvono.dsmail.model.datachanged.undo

import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview
import com.zalvono.dsmail.model.datachanged.actionevent.ThreadLabelChangedEvent
import com.zalvono.dsmail.model.datachanged.actionevent.ThreadLabelChangedInfo

class ThreadUndoLabelChangedEvent(futureToOriginalThreadLabelMap: Map<Long, ThreadLabelChangedInfo>)
	: UndoActionEvent<ThreadLabelChangedEvent>() {

	init {
		// One delegate per thread lets each thread restore a different label set.
		delegateEventList = futureToOriginalThreadLabelMap.map { (threadId, info) ->
			ThreadLabelChangedEvent(listOf(threadId), info.toBeAddedLabelIdList, info.toBeRemovedLabelIdList)
		}
	}

	override fun updateThreadListSize(threadPreviewList: MutableList<MessageThreadPreview>, dataSourceInfo: DataSourceInfo) {
		ThreadLabelChangedEvent.updateThreadListSize(threadPreviewList, dataSourceInfo)
	}
}
