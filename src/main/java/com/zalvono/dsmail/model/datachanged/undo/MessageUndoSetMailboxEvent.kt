/*
 * Undoes message mailbox moves by building one MessageMailboxSetEvent per mailbox in the map, so
 * messages go back grouped by target mailbox. List pruning reuses the shared size rule of
 * BaseMessageMayDisappearEvent.
 */
package com.zalvono.dsmail.model.datachanged.undo

import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview
import com.zalvono.dsmail.model.datachanged.actionevent.BaseMessageMayDisappearEvent
import com.zalvono.dsmail.model.datachanged.actionevent.MessageMailboxSetEvent

class MessageUndoSetMailboxEvent(targetMailboxForUndoToMessageList: Map<Int, List<Long>>)
	: UndoActionEvent<MessageMailboxSetEvent>() {

	init {
		// An empty map yields no delegates, so updateThreadList reports no change.
		delegateEventList = targetMailboxForUndoToMessageList.map { (mailboxId, messageList) ->
			MessageMailboxSetEvent(messageList, mailboxId)
		}
	}

	override fun updateThreadListSize(threadPreviewList: MutableList<MessageThreadPreview>, dataSourceInfo: DataSourceInfo) {
		BaseMessageMayDisappearEvent.Companion.updateThreadListSize(threadPreviewList, dataSourceInfo)
	}
}
