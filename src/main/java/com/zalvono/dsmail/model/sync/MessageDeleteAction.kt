/*
 * Deleting a message here means moving the messages to the trash mailbox, so the action can be
 * undone. At construction it records the message ids, the distinct thread ids, and each message's
 * original mailbox. Only the ids are serialized: the two original-mailbox fields are @Transient,
 * so Gson excludes them. The forward phases all target MailboxInfo.TRASH_ID. The undo phases use
 * the recorded mailboxes, remotely grouped per mailbox and locally one message at a time.
 */
package com.zalvono.dsmail.model.sync

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.zalvono.dsmail.ext.groupByValue
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo
import com.zalvono.dsmail.model.data.message.IfMessage
import com.zalvono.dsmail.model.data.message.MessageBase
import com.zalvono.dsmail.model.datachanged.BaseDataChangedEvent
import com.zalvono.dsmail.model.datachanged.actionevent.CacheDataSetActionEvent
import com.zalvono.dsmail.model.datachanged.actionevent.MessageMailboxSetEvent
import com.zalvono.dsmail.model.datachanged.undo.MessageUndoSetMailboxEvent
import com.zalvono.dsmail.model.work.message.MessageSetMailboxWork
import com.zalvono.dsmail.providers.message.MessageUtils
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.SimpleCompoundWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import kotlin.jvm.JvmStatic

class MessageDeleteAction private constructor(messageList: List<IfMessage>) : SyncAction(), IfThreadIdListAction {

    @SerializedName("message_id_list")
    private val mMessageIdList: List<Long> = messageList.map { it.id }
    /**
     * Duplicates are removed, so messages in threads [4, 4, 6] give [4, 6].
     */
    private val mMessageThreadIdList: List<Long> = messageList.map { it.threadId }.distinct()

    @Transient
    private val mOriginalMessageToMailboxList: List<Pair<Long, Int>> = messageList.map { Pair(it.id, it.mailboxId) }
    @Transient
    private val mOriginalMailboxToMessageList: Map<Int, List<Long>> = mOriginalMessageToMailboxList.groupByValue()

    override fun getThreadIdList(): List<Long> = mMessageThreadIdList

    override fun generateDataChangedEvent(): CacheDataSetActionEvent {
        return MessageMailboxSetEvent(mMessageIdList, MailboxInfo.TRASH_ID)
    }

    override fun mayAffectMailboxUnReadCount(): Boolean {
        return true
    }

    override fun generateRemoteSyncWork(workEnvironment: WorkEnvironment): AbstractApiRequestWork<Unit, *> {
        return MessageSetMailboxWork(workEnvironment, mMessageIdList, MailboxInfo.TRASH_ID)
    }

    override fun doLocalSync(context: Context) {
        // Issues one local update per message, each setting the trash mailbox.
        mMessageIdList.forEach { MessageUtils.updateMessageMailbox(context, it, MailboxInfo.TRASH_ID) }
    }

    override fun generateRemoteUndoSyncWork(workEnvironment: WorkEnvironment): AbstractApiRequestWork<Unit, *>? {
        // Builds one request per original mailbox; for example, ids 1 and 2 from mailbox 3 plus id
        // 5 from mailbox 7 give two MessageSetMailboxWork items in one SimpleCompoundWork.
        val sets = mOriginalMailboxToMessageList.map {
            val mailbox = it.key
            val messageIdList = it.value

            MessageSetMailboxWork(workEnvironment, messageIdList, mailbox)
        }.toList()

        return SimpleCompoundWork(workEnvironment, sets)
    }

    override fun generateUndoDataChangedEvent(): BaseDataChangedEvent? {
        return MessageUndoSetMailboxEvent(mOriginalMailboxToMessageList)
    }

    override fun undoLocalSync(context: Context) {
        // Returns each message to its own recorded mailbox, so messages from different mailboxes
        // are restored correctly.
        mOriginalMessageToMailboxList.forEach { MessageUtils.updateMessageMailbox(context, it.first, it.second) }
    }

    override fun mayAffectLabelUnReadCount(): Boolean {
        return true
    }

    companion object {

        @JvmStatic
        fun generateInstance(message: MessageBase): MessageDeleteAction {
            // The action covers every entry of allMessageList, not only the message passed in.
            val messageList = message.allMessageList

            return MessageDeleteAction(messageList)
        }
    }
}
