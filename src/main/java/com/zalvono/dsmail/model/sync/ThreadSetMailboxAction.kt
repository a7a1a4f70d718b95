/*
 * Moves threads to a chosen mailbox, building on BaseThreadMoveMailboxAction for ids, mailbox
 * fields and the mailbox-to-messages map. Forward remote sync moves whole threads in one
 * ThreadMoveMailboxWork, passing both the target and the operating mailbox. Undo instead issues
 * message-level moves, one per mailbox entry, sending each group of message ids to its mailbox
 * key.
 */
package com.zalvono.dsmail.model.sync

import com.zalvono.dsmail.model.data.thread.MessageThreadPreview
import com.zalvono.dsmail.model.work.message.MessageSetMailboxWork
import com.zalvono.dsmail.model.work.thread.ThreadMoveMailboxWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.SimpleCompoundWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class ThreadSetMailboxAction private constructor(
        threadList: List<MessageThreadPreview>,
        targetMailboxId: Int,
        operateMailboxId: Int
) : BaseThreadMoveMailboxAction(threadList, targetMailboxId, operateMailboxId) {

    override fun generateRemoteSyncWork(workEnvironment: WorkEnvironment): AbstractApiRequestWork<Unit, *> {
        return ThreadMoveMailboxWork(workEnvironment, mIdList, mTargetMailboxId, mOperateMailboxId)
    }

    override fun generateRemoteUndoSyncWork(workEnvironment: WorkEnvironment): AbstractApiRequestWork<Unit, *> {
        // Undo is grouped by mailbox because each group of messages goes to a different mailbox
        // id; an empty map yields an empty compound work.
        val innerWorkList = ArrayList<MessageSetMailboxWork>(mOriginalMailboxToMessageList.size)

        mOriginalMailboxToMessageList.forEach { entry ->
            val mailboxId = entry.key
            val originalMessageIdList = entry.value
            innerWorkList.add(MessageSetMailboxWork(workEnvironment, originalMessageIdList, mailboxId))
        }
        return SimpleCompoundWork(workEnvironment, innerWorkList)
    }

    companion object {
        /**
         * Unlike the spam action, any target mailbox can be given here.
         */
        fun generateInstance(threadList: List<MessageThreadPreview>, targetMailboxId: Int, operateMailboxId: Int): ThreadSetMailboxAction {
            return ThreadSetMailboxAction(threadList, targetMailboxId, operateMailboxId)
        }
    }
}
