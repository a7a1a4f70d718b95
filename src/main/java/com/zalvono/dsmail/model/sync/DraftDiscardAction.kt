/*
 * A draft-discard sync action built from one message or from a list of thread previews, which
 * keeps the draft ids and thread ids under the Gson names "id_list" and "thread_id_list". Each
 * sync phase works from those two lists: a deleted-draft event, a server request limited to
 * positive ids, and local deletion of messages and of the threads that pass the local-draft
 * filter. Undo is not supported, because both undo generators return null and undoLocalSync does
 * nothing.
 */
package com.zalvono.dsmail.model.sync

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.zalvono.dsmail.model.data.message.MessageBase
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview
import com.zalvono.dsmail.model.datachanged.BaseDataChangedEvent
import com.zalvono.dsmail.model.datachanged.actionevent.CacheDataSetActionEvent
import com.zalvono.dsmail.model.datachanged.actionevent.DraftDeletedEvent
import com.zalvono.dsmail.model.work.draft.DraftDiscardWork
import com.zalvono.dsmail.providers.LocalDraftColumns
import com.zalvono.dsmail.providers.message.MessageUtils
import com.zalvono.dsmail.providers.thread.ThreadUtils
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

/**
 * The constructor is private, so instances come only from the two companion factories.
 */
class DraftDiscardAction private constructor(@SerializedName("id_list") private val draftIdList: List<Long>,
                                             @SerializedName("thread_id_list") private val threadIdList: List<Long>) : SyncAction() {
    override fun generateDataChangedEvent(): CacheDataSetActionEvent {
        return DraftDeletedEvent(draftIdList, threadIdList)
    }

    override fun mayAffectMailboxUnReadCount(): Boolean {
        return true
    }

    override fun generateRemoteSyncWork(workEnvironment: WorkEnvironment): AbstractApiRequestWork<Unit, *> {
        // Ids of zero or below are left out of the server request but are still deleted locally in
        // doLocalSync; for example, [5, -3] sends [5].
        val messageIds = draftIdList.filter { id -> id > 0 }

        return DraftDiscardWork(workEnvironment, messageIds)
    }

    override fun doLocalSync(context: Context) {
        // Every draft id is deleted locally, whatever its sign.
        MessageUtils.deleteMessage(context, draftIdList)

        // Only thread ids below -10000 are deleted locally
        val threadIds = threadIdList.filter { id -> id < LocalDraftColumns.LOCAL_DRAFT_BASE_THREAD_ID }

        // The thread delete call is skipped when no thread id passes the filter.
        if (threadIds.isNotEmpty()) {
            ThreadUtils.deleteThread(context, threadIds)
        }
    }

    override fun generateRemoteUndoSyncWork(workEnvironment: WorkEnvironment): AbstractApiRequestWork<Unit, *>? {
        return null
    }

    override fun generateUndoDataChangedEvent(): BaseDataChangedEvent? {
        return null
    }

    override fun undoLocalSync(context: Context) {}

    /**
     * Discarding drafts is reported as leaving label unread counts unchanged, unlike the mailbox
     * count above.
     */
    override fun mayAffectLabelUnReadCount(): Boolean {
        return false
    }

    companion object {

        @JvmStatic
        fun generateInstance(message: MessageBase): DraftDiscardAction {
            // Gives one draft id and its own thread id.
            val draftIdList = listOf(message.id)
            val threadIdList = listOf(message.threadId)

            return DraftDiscardAction(draftIdList, threadIdList)
        }

        fun generateInstanceByThreadList(threadList: List<MessageThreadPreview>): DraftDiscardAction {
            // The two lists are not index-aligned: threads A with drafts [7, 8] and B with [9]
            // give ids [7, 8, 9] and threads [A, B].
            val draftIdList = threadList.flatMap { it.draftIdList }
            val threadIdList = threadList.map { it.id }

            return DraftDiscardAction(draftIdList, threadIdList)
        }
    }
}
