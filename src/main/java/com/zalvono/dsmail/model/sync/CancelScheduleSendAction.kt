/*
 * Cancels scheduled sending for messages and their threads as a sync action: the local step
 * cancels each message through MessageUtils, the remote step passes the message ids to a cancel
 * work, and a data-changed event carries both id lists. Undo is not supported, so both undo hooks
 * return null and undoLocalSync does nothing.
 */
package com.zalvono.dsmail.model.sync

import android.content.Context

import com.zalvono.dsmail.model.data.message.Message
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview
import com.zalvono.dsmail.model.datachanged.BaseDataChangedEvent
import com.zalvono.dsmail.model.datachanged.actionevent.CacheDataSetActionEvent
import com.zalvono.dsmail.model.datachanged.actionevent.CancelScheduleSendEvent
import com.zalvono.dsmail.model.work.schedule.CancelScheduleSendWork
import com.zalvono.dsmail.providers.message.MessageUtils
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

/**
 * Cancel a scheduled sending message, Also cancel the thread to schedule send
 */
class CancelScheduleSendAction private constructor(
    private val messageIds: List<Long>,
    private val threadIds: List<Long>
) : SyncAction() {
  companion object {
    fun generateInstance(message: Message): CancelScheduleSendAction {
      return generateInstance(message.id, message.threadId)
    }

    @JvmStatic
    fun generateInstance(messageId: Long, threadId: Long): CancelScheduleSendAction {
      return CancelScheduleSendAction(listOf(messageId), listOf(threadId))
    }

    /**
     * Collects every schedule-send id across the threads; for example, two threads holding [5] and
     * [6, 7] give messages [5, 6, 7] and both thread ids in input order, and an empty list yields
     * an action with no ids.
     */
    fun generateInstanceByThreadList(threadPreviewList: List<MessageThreadPreview>): CancelScheduleSendAction {
      return threadPreviewList
          .let { threadList ->
            val scheduleSendMessageIdList = threadList.flatMap { it.scheduleSendIdList }
            val threadIdList = threadList.map { it.id }
            CancelScheduleSendAction(scheduleSendMessageIdList, threadIdList)
          }
    }
  }

  override fun mayAffectLabelUnReadCount() = true

  override fun mayAffectMailboxUnReadCount() = true

  override fun generateDataChangedEvent(): CacheDataSetActionEvent {
    return CancelScheduleSendEvent(messageIds, threadIds)
  }

  /**
   * Only message ids go to the remote work; within this class, thread ids are used only for the
   * event.
   */
  override fun generateRemoteSyncWork(workEnvironment: WorkEnvironment): AbstractApiRequestWork<Unit, *> {
    return CancelScheduleSendWork(workEnvironment, messageIds)
  }

  override fun generateRemoteUndoSyncWork(workEnvironment: WorkEnvironment): AbstractApiRequestWork<Unit, *>? {
    //Not support undo
    return null
  }

  override fun generateUndoDataChangedEvent(): BaseDataChangedEvent? {
    return null
  }

  /**
   * One call per message id, in list order.
   */
  override fun doLocalSync(context: Context) {
    messageIds.forEach { MessageUtils.cancelScheduleSend(context, it) }
  }

  override fun undoLocalSync(context: Context) {
    //Not support undo
  }
}
