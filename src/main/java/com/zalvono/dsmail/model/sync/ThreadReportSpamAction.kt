/*
 * Moves threads to junk or back to the inbox while reporting them to the server as spam or not
 * spam. Mailbox bookkeeping and the fields it reads come from BaseThreadMoveMailboxAction; this
 * class adds the spam flag and the remote work. The forward request works on thread ids, while
 * undo works on message ids grouped by mailbox and sends the opposite flag for each group.
 */
package com.zalvono.dsmail.model.sync

import com.google.gson.annotations.SerializedName
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview
import com.zalvono.dsmail.model.work.message.MessageReportSpamWork
import com.zalvono.dsmail.model.work.thread.ThreadReportSpamWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.SimpleCompoundWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class ThreadReportSpamAction private constructor(
        threadList: List<MessageThreadPreview>,
        targetMailboxId: Int,
        reportAsSpam: Boolean,
        operateMailboxId: Int
) : BaseThreadMoveMailboxAction(threadList, targetMailboxId, operateMailboxId) {

    /**
     * Serialized as is_spam; it also decides which flag the undo sends, since undo inverts it.
     */
    @SerializedName("is_spam")
    private val mReportAsSpam: Boolean = reportAsSpam

    override fun generateRemoteSyncWork(workEnvironment: WorkEnvironment): AbstractApiRequestWork<Unit, *> {
        return ThreadReportSpamWork(workEnvironment, mIdList, mReportAsSpam, mOperateMailboxId)
    }

    override fun generateRemoteUndoSyncWork(workEnvironment: WorkEnvironment): AbstractApiRequestWork<Unit, *> {
        // One MessageReportSpamWork per mailbox entry, each with that mailbox id and its message
        // ids; an empty map yields an empty compound work.
        val innerWorkList = ArrayList<MessageReportSpamWork>(mOriginalMailboxToMessageList.size)

        mOriginalMailboxToMessageList.forEach { entry ->
            val mailboxId = entry.key
            val originalMessageIdList = entry.value
            innerWorkList.add(MessageReportSpamWork(workEnvironment, originalMessageIdList, mailboxId, !mReportAsSpam))
        }
        return SimpleCompoundWork(workEnvironment, innerWorkList)
    }

    companion object {

        /**
         * Spam reports target JUNK_ID with the flag true; the not-spam factory below targets
         * INBOX_ID with false.
         */
        fun getInstanceForReportAsSpam(threadList: List<MessageThreadPreview>, operateMailboxId: Int): ThreadReportSpamAction {
            return ThreadReportSpamAction(threadList, MailboxInfo.JUNK_ID, true, operateMailboxId)
        }

        fun getInstanceForReportNotSpam(threadList: List<MessageThreadPreview>, operateMailboxId: Int): ThreadReportSpamAction {
            return ThreadReportSpamAction(threadList, MailboxInfo.INBOX_ID, false, operateMailboxId)
        }
    }
}
