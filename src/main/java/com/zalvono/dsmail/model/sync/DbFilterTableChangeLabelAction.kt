/*
 * Keeps the local filter table in step with a label change on a set of threads, for priority
 * mailboxes of the Label category only, and can revert that change. The forward sync compares each
 * label mailbox's typeId against the shared added and removed label id lists and applies them to
 * every thread at once. The undo ignores those lists and instead replays each thread's own
 * ThreadLabelChangedInfo from the map, one thread at a time. Instances come only from
 * generateInstance.
 */
package com.zalvono.dsmail.model.sync

import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.data.prioritymailbox.PriorityMailbox
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview
import com.zalvono.dsmail.model.datachanged.actionevent.ThreadLabelChangedInfo
import com.zalvono.dsmail.providers.filter.FilterUtils

class DbFilterTableChangeLabelAction private constructor(private val threadList: List<MessageThreadPreview>,
                                                         private val toBeAddedLabelIdList: List<Int>,
                                                         private val toBeRemovedLabelIdList: List<Int>,
                                                         private val undoToOriginalThreadLabelMap: Map<MessageThreadPreview, ThreadLabelChangedInfo>) : DbFilterTableAction {

    override fun getThreadList() = threadList

    /**
     * Fetched again on every access, so each sync sees the current mailboxes; when userComponent
     * or its manager is null this is an empty list and both syncs do nothing.
     */
    private val priorityMailboxList: List<PriorityMailbox>
        get() {
            return App.getInstance().userComponent?.priorityMailboxManager()?.priorityMailboxList ?: listOf()
        }

    override fun localSyncToFilterTable() {

        // For a Label mailbox typeId holds a label id, which is why it is compared with the label
        // id lists below.
        priorityMailboxList.filter { it.category == PriorityMailbox.Category.Label }
                .forEach { priorityMailbox ->

            val threadIdList = threadList.map { it.id }
            val filterThreadDbId = priorityMailbox.id
            val labelId = priorityMailbox.typeId

            // Both checks run independently: with added [5] and removed [7], mailbox typeId 5 is
            // offered all threads, typeId 7 loses all thread ids, and typeId 9 is untouched; an id
            // in both lists gets the insert first, then the delete.
            if (toBeAddedLabelIdList.contains(labelId)) {
                FilterUtils.insertIfDisplayMatched(priorityMailbox, threadList)
            }

            if (toBeRemovedLabelIdList.contains(labelId)) {
                FilterUtils.deleteThreadIdsWithFilterThreadDbId(filterThreadDbId, threadIdList)
            }
        }
    }

    override fun undoLocalSyncToFilterTable() {

        priorityMailboxList.filter { it.category == PriorityMailbox.Category.Label }
                .forEach { priorityMailbox ->

            val filterThreadDbId = priorityMailbox.id
            val labelId = priorityMailbox.typeId

            // Each thread is wrapped in a single-element list so that only its own recorded label
            // changes apply to it; an empty map makes the undo a no-op.
            undoToOriginalThreadLabelMap.forEach { originalThread, originalThreadLabelInfo ->

                if (originalThreadLabelInfo.toBeAddedLabelIdList.contains(labelId)) {
                    FilterUtils.insertIfDisplayMatched(priorityMailbox, mutableListOf(originalThread))
                }

                if (originalThreadLabelInfo.toBeRemovedLabelIdList.contains(labelId)) {
                    FilterUtils.deleteThreadIdsWithFilterThreadDbId(filterThreadDbId, mutableListOf(originalThread.id))
                }
            }

        }
    }

    companion object {

        /**
         * The only way to build an instance, since the constructor is private.
         */
        fun generateInstance(messageThreadPreviewList: List<MessageThreadPreview>,
                             toBeAddedLabelIdList: List<Int>,
                             toBeRemovedLabelIdList: List<Int>,
                             undoToOriginalThreadLabelMap: Map<MessageThreadPreview, ThreadLabelChangedInfo>): DbFilterTableChangeLabelAction {

            return DbFilterTableChangeLabelAction(messageThreadPreviewList,
                    toBeAddedLabelIdList,
                    toBeRemovedLabelIdList,
                    undoToOriginalThreadLabelMap)
        }
    }
}
