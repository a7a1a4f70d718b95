/*
 * Builds a sync action that stars or unstars a set of messages, and serializes only the id list
 * and the star flag. Factory methods expand threads and message groups into individual messages.
 * The constructor records every id, plus the smaller set of ids whose star state would actually
 * change. Doing the action updates the local DB for each id, emits a MessageStarChangedEvent and
 * sends a MessageSetStarWork. Undo applies the inverted flag only to the changing set, and yields
 * no event or work when that set is empty.
 */
package com.zalvono.dsmail.model.sync

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.zalvono.dsmail.model.data.message.IfMessage
import com.zalvono.dsmail.model.data.message.MessageBase
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview
import com.zalvono.dsmail.model.datachanged.BaseDataChangedEvent
import com.zalvono.dsmail.model.datachanged.actionevent.CacheDataSetActionEvent
import com.zalvono.dsmail.model.datachanged.actionevent.MessageStarChangedEvent
import com.zalvono.dsmail.model.work.message.MessageSetStarWork
import com.zalvono.dsmail.providers.message.MessageUtils
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import kotlin.jvm.JvmStatic

class MessageSetStarAction private constructor(
    messageList: List<IfMessage>,
    isSetStar: Boolean
) : SyncAction() {
    @SerializedName("id_list")
    val idList: List<Long>

    @SerializedName("star")
    val star: Boolean

    /**
     * Transient, so Gson leaves it out; an action restored from JSON gets no undo list from the
     * stored data.
     */
    @Transient
    private val messageIdListForUndo: List<Long>

    /**
     * Example: A already starred and B unstarred, with isSetStar true, gives idList [A, B] and an
     * undo list of [B] only.
     */
    init {
        idList = messageList.map { it.id }
        star = isSetStar
        // Only messages whose star state actually changes need to be reverted on undo
        messageIdListForUndo = messageList.filter { it.isStarred != star }.map { it.id }
    }

    override fun generateDataChangedEvent(): CacheDataSetActionEvent =
        MessageStarChangedEvent(idList, star)

    override fun generateRemoteSyncWork(workEnvironment: WorkEnvironment): AbstractApiRequestWork<Unit, *> {
        return MessageSetStarWork(workEnvironment, idList, star)
    }

    override fun doLocalSync(context: Context) {
        for (id in idList) {
            MessageUtils.updateMessageStar(context, id, star)
        }
    }

    /**
     * Null when every message already had the target state, so there is nothing to revert.
     */
    override fun generateUndoDataChangedEvent(): BaseDataChangedEvent? {
        return if (messageIdListForUndo.isNotEmpty()) MessageStarChangedEvent(
            messageIdListForUndo,
            !star
        ) else null
    }

    override fun generateRemoteUndoSyncWork(workEnvironment: WorkEnvironment): AbstractApiRequestWork<Unit, *>? {
        return if (messageIdListForUndo.isNotEmpty()) MessageSetStarWork(
            workEnvironment,
            messageIdListForUndo,
            !star
        ) else null
    }

    override fun undoLocalSync(context: Context) {
        for (id in messageIdListForUndo) {
            MessageUtils.updateMessageStar(context, id, !star)
        }
    }

    /**
     * Only star flags change, so this action reports no effect on label or mailbox unread counts.
     */
    override fun mayAffectLabelUnReadCount(): Boolean {
        return false
    }

    override fun mayAffectMailboxUnReadCount(): Boolean {
        return false
    }

    companion object {
        /**
         * Starring takes only the last non-draft message of each thread, skipping threads where
         * that is null. Unstarring takes every message in the thread.
         */
        fun generateInstanceByThreadList(
            threadList: List<MessageThreadPreview>,
            star: Boolean
        ): MessageSetStarAction {
            val messageList: MutableList<MessageBase> = mutableListOf()
            for (thread in threadList) {
                if (star) {
                    val msg = thread.lastNonDraftMessageIfPossible
                    if (msg != null) {
                        messageList.add(msg)
                    }
                } else {
                    messageList.addAll(thread.messageList)
                }
            }
            return generateInstance(messageList, star)
        }

        /**
         * Flattens each MessageBase through allMessageList, so the action holds the individual
         * messages.
         */
        private fun generateInstance(
            messageList: List<MessageBase>,
            star: Boolean
        ): MessageSetStarAction {
            val list: MutableList<IfMessage> = ArrayList()
            for (base in messageList) {
                list.addAll(base.allMessageList)
            }
            return MessageSetStarAction(list, star)
        }

        /**
         * One-thread shortcut that Java can call; it picks messages the same way as the list
         * version.
         */
        @JvmStatic
        fun generateInstance(thread: MessageThreadPreview, star: Boolean): MessageSetStarAction {
            return generateInstanceByThreadList(
                listOf(thread), star
            )
        }

        @JvmStatic
        fun generateInstance(message: MessageBase, star: Boolean): MessageSetStarAction {
            return generateInstance(
                listOf(
                    message
                ), star
            )
        }
    }
}
