package com.zalvono.dsmail.model.sync

import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.data.prioritymailbox.PriorityMailbox
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview
import com.zalvono.dsmail.providers.filter.FilterUtils

/**
 * Mirrors moving threads from mailbox operateMailboxId to targetMailboxId in the filter table for
 * Mailbox category priority mailboxes, and can revert it. The forward sync deletes every thread id
 * under the source mailbox's entry and offers all threads to the target through
 * insertIfDisplayMatched. Undo deletes from the target only the threads that had no message there,
 * then offers all threads back to the source. That undo list is computed once, from the message
 * mailboxes in the previews passed to generateInstance.
 */
class DbFilterTableMoveMailboxAction private constructor(private val threadList: List<MessageThreadPreview>,
                                                         private val targetMailboxId: Int,
                                                         private val operateMailboxId: Int) : DbFilterTableAction {

    override fun getThreadList() = threadList
    // Threads that had no message in the target mailbox before the move
    private val undoToBeRemovedThreadIdList = threadList.filter { messageThreadPreview ->
        messageThreadPreview.messageList.none { messageBase ->
            messageBase.mailboxId == targetMailboxId
        }
    }.map { it.id }

    private val priorityMailboxList: List<PriorityMailbox>
        get() {
            return App.getInstance().userComponent?.priorityMailboxManager()?.priorityMailboxList ?: listOf()
        }

    override fun localSyncToFilterTable() {

        priorityMailboxList.filter { it.category == PriorityMailbox.Category.Mailbox }
                .forEach { priorityMailbox ->

            val mailboxId = priorityMailbox.typeId
            // If both ids match the same mailbox, the delete runs before the insert within that
            // one iteration.
            if (operateMailboxId == mailboxId) {
                val filterThreadId = priorityMailbox.id
                val threadIdList = threadList.map { it.id }
                FilterUtils.deleteThreadIdsWithFilterThreadDbId(filterThreadId, threadIdList)
            }

            if (targetMailboxId == mailboxId) {
                FilterUtils.insertIfDisplayMatched(priorityMailbox, threadList)
            }
        }
    }

    override fun undoLocalSyncToFilterTable() {

        priorityMailboxList.filter { it.category == PriorityMailbox.Category.Mailbox }
                .forEach { priorityMailbox ->

            val mailboxId = priorityMailbox.typeId

            // Undo order is the reverse pairing: remove from the target first, then reinsert into
            // the source.
            if (targetMailboxId == mailboxId) {
                val filterThreadId = priorityMailbox.id
                FilterUtils.deleteThreadIdsWithFilterThreadDbId(filterThreadId, undoToBeRemovedThreadIdList)
            }

            if (operateMailboxId == mailboxId) {
                FilterUtils.insertIfDisplayMatched(priorityMailbox, threadList)
            }
        }
    }

    companion object {

        fun generateInstance(messageThreadPreviewList: List<MessageThreadPreview>,
                             targetMailboxId: Int,
                             operateMailboxId: Int): DbFilterTableMoveMailboxAction {

            return DbFilterTableMoveMailboxAction(messageThreadPreviewList, targetMailboxId, operateMailboxId)
        }
    }
}
