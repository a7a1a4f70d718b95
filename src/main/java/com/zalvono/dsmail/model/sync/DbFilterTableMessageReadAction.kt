/*
 * Updates filter table entries of priority mailboxes whose display is UnreadItems when threads are
 * marked read (read true) or unread, and can revert that update. Only threads whose isWithUnread
 * equals read are acted on, meaning those whose state actually flips. Marking read deletes those
 * thread ids from every such mailbox. Marking unread inserts them into Label or Mailbox category
 * mailboxes they belong to. Undo runs the opposite branch of the same two paths.
 */
package com.zalvono.dsmail.model.sync

import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.data.prioritymailbox.PriorityMailbox
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview
import com.zalvono.dsmail.providers.filter.FilterUtils

class DbFilterTableMessageReadAction private constructor(private val threadList: List<MessageThreadPreview>,
                                                         private val read: Boolean) : DbFilterTableAction {

    override fun getThreadList() = threadList
    // Threads whose unread state is changed by this action
    private val targetThreadList = threadList.filter { it.isWithUnread == read }

    private val priorityMailboxList: List<PriorityMailbox>
        get() {
            return App.getInstance().userComponent?.priorityMailboxManager()?.priorityMailboxList ?: listOf()
        }

    override fun localSyncToFilterTable() {

        priorityMailboxList
                .filter { it.display == PriorityMailbox.Display.UnreadItems }.forEach { priorityMailbox ->
                    if (read) {
                        deleteFromPriorityMailbox(priorityMailbox)
                    } else {
                        // Each insert helper returns early on a category mismatch, so a mailbox
                        // receives at most one of the two inserts, picked by its category.
                        insertToMatchedLabel(priorityMailbox)
                        insertToMatchedMailbox(priorityMailbox)
                    }
                }
    }

    override fun undoLocalSyncToFilterTable() {
        priorityMailboxList
                .filter { it.display == PriorityMailbox.Display.UnreadItems }.forEach { priorityMailbox ->
                    if (read) {
                        insertToMatchedLabel(priorityMailbox)
                        insertToMatchedMailbox(priorityMailbox)
                    } else {
                        deleteFromPriorityMailbox(priorityMailbox)
                    }
                }
    }

    /**
     * No category check here, so removal applies to every UnreadItems mailbox whatever its
     * category.
     */
    private fun deleteFromPriorityMailbox(priorityMailbox: PriorityMailbox) {
        val filterThreadDbId = priorityMailbox.id
        val threadIdList = targetThreadList.map { it.id }

        FilterUtils.deleteThreadIdsWithFilterThreadDbId(filterThreadDbId, threadIdList)
    }

    private fun insertToMatchedMailbox(priorityMailbox: PriorityMailbox) {

        if (priorityMailbox.category != PriorityMailbox.Category.Mailbox) return

        val filterThreadDbId = priorityMailbox.id
        val mailboxId = priorityMailbox.typeId
        // A thread belongs to the mailbox if any one of its messages carries that mailboxId: with
        // typeId 3, messages in [1, 3] qualify and [1, 2] do not.
        val targetThreadIdListBelongToCurrentMailbox = targetThreadList.filter { targetMessageThread ->
            targetMessageThread.messageList.any { targetMessageBase ->
                targetMessageBase.mailboxId == mailboxId
            }
        }.map { it.id }

        FilterUtils.insertThreadIdsWithFilterThreadDbId(filterThreadDbId, targetThreadIdListBelongToCurrentMailbox)
    }

    private fun insertToMatchedLabel(priorityMailbox: PriorityMailbox) {
        if (priorityMailbox.category != PriorityMailbox.Category.Label) return

        val filterThreadDbId = priorityMailbox.id
        val labelId = priorityMailbox.typeId
        // Label membership is read from the thread's own labelList ids, not from individual
        // messages.
        val targetThreadIdListBelongToCurrentLabel = targetThreadList.filter { thread ->
            thread.labelList.any { label -> label.id == labelId }
        }.map { it.id }

        FilterUtils.insertThreadIdsWithFilterThreadDbId(filterThreadDbId, targetThreadIdListBelongToCurrentLabel)
    }

    companion object {

        fun generateInstance(messageThreadPreviewList: List<MessageThreadPreview>,
                             read: Boolean): DbFilterTableMessageReadAction {

            return DbFilterTableMessageReadAction(messageThreadPreviewList, read)
        }
    }
}
