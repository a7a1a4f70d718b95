/*
 * A mark-read or mark-unread sync action for whole threads, covering every non-draft message. It
 * serializes the full id list and the target flag. It also keeps, in memory only, a
 * DbFilterTableMessageReadAction and the ids whose read state actually changes. Forward phases
 * apply the flag to all ids and then update the filter table. Undo phases flip back only the
 * changed ids and undo the filter table, and they produce no event or request when nothing
 * changed.
 */
package com.zalvono.dsmail.model.sync

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.zalvono.dsmail.model.data.message.IfMessage
import com.zalvono.dsmail.model.data.message.MessageBase
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview
import com.zalvono.dsmail.model.datachanged.BaseDataChangedEvent
import com.zalvono.dsmail.model.datachanged.actionevent.CacheDataSetActionEvent
import com.zalvono.dsmail.model.datachanged.actionevent.MessageReadChangedEvent
import com.zalvono.dsmail.model.work.message.MessageSetReadWork
import com.zalvono.dsmail.providers.message.MessageUtils
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class MessageSetReadAction private constructor(threadList: List<MessageThreadPreview>, isSetRead: Boolean) : SyncAction() {

    @SerializedName("id_list")
    val idList: ArrayList<Long> = ArrayList()
    @SerializedName("read")
    val read: Boolean

    /**
     * read has no initializer, so it must be assigned here for the later initializers to see it.
     */
    init {
        read = isSetRead
    }

    @Transient
    private val dbFilterTableAction = DbFilterTableMessageReadAction.generateInstance(threadList, isSetRead)

    @Transient
    private val messageIdListForUndo: List<Long>

    init {
        // Drafts are filtered at the thread-message level before each message is expanded through
        // allMessageList.
        val messageList = threadList
            .flatMap { it.messageList }
            .filter { !it.isDraft }
            .flatMap { it.allMessageList }

        idList.addAll(messageList.map { it.id })

        // Setting read on messages 1 (read), 2 (unread) and 3 (unread) gives idList [1, 2, 3] but
        // an undo list of [2, 3].
        messageIdListForUndo = messageList
            .filter { it.isRead != isSetRead }
            .map { it.id }
    }

    override fun generateDataChangedEvent(): CacheDataSetActionEvent {
        return MessageReadChangedEvent(idList, read)
    }

    override fun mayAffectMailboxUnReadCount(): Boolean {
        return true
    }

    override fun generateRemoteSyncWork(workEnvironment: WorkEnvironment): AbstractApiRequestWork<Unit, *> {
        return MessageSetReadWork(workEnvironment, idList, read)
    }

    override fun doLocalSync(context: Context) {
        idList.forEach { MessageUtils.updateMessageRead(context, it, read) }

        dbFilterTableAction.localSyncToFilterTable()
    }

    override fun generateUndoDataChangedEvent(): BaseDataChangedEvent? {
        // An empty undo list means no message changed, so undo produces no event.
        if (messageIdListForUndo.isEmpty()) return null
        return MessageReadChangedEvent(messageIdListForUndo, !read)
    }

    override fun generateRemoteUndoSyncWork(workEnvironment: WorkEnvironment): AbstractApiRequestWork<Unit, *>? {
        if (messageIdListForUndo.isEmpty()) return null
        return MessageSetReadWork(workEnvironment, messageIdListForUndo, !read)
    }

    override fun undoLocalSync(context: Context) {
        // Only messages that actually changed are flipped back, so already-read messages stay read
        // after undoing a mark-read.
        messageIdListForUndo.forEach { MessageUtils.updateMessageRead(context, it, !read) }

        dbFilterTableAction.undoLocalSyncToFilterTable()
    }

    override fun mayAffectLabelUnReadCount(): Boolean {
        return true
    }

    companion object {

        fun generateInstanceByThreadList(threadList: List<MessageThreadPreview>, read: Boolean): MessageSetReadAction {
            return MessageSetReadAction(threadList, read)
        }
    }
}
