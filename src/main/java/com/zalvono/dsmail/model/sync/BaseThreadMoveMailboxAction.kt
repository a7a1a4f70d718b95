package com.zalvono.dsmail.model.sync

import android.content.Context

import com.google.gson.annotations.SerializedName
import com.zalvono.dsmail.ext.groupByValue
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview
import com.zalvono.dsmail.model.datachanged.BaseDataChangedEvent
import com.zalvono.dsmail.model.datachanged.actionevent.CacheDataSetActionEvent
import com.zalvono.dsmail.model.datachanged.actionevent.ThreadMovedEvent
import com.zalvono.dsmail.model.datachanged.undo.MessageUndoSetMailboxEvent
import com.zalvono.dsmail.providers.message.MessageUtils
import com.zalvono.dsmail.providers.thread.ThreadUtils

/**
 * Move threadList to the target mailbox
 */
abstract class BaseThreadMoveMailboxAction protected constructor(
    threadList: List<MessageThreadPreview>,
    targetMailboxId: Int, // id of mailbox to move to
    operateMailboxId: Int // from which the threadList are originated.
)
  : SyncAction(), IfThreadIdListAction {

  /**
   * The serialized fields hold only ids. The Transient fields below are excluded from Gson and are
   * built only from the threadList passed to the constructor.
   */
  @SerializedName("id_list")
  protected val mIdList: List<Long> = threadList.map { it.id }

  @SerializedName("mailbox_id")
  protected val mTargetMailboxId: Int = targetMailboxId

  @SerializedName("operate_mailbox_id")
  protected val mOperateMailboxId: Int = operateMailboxId

  /**
   * There is one pair per unmerged message, giving (message id, mailbox it was in before the
   * move). Undo uses it per message.
   */
  @Transient
  private val mOriginalMessageToMailboxList: List<Pair<Long, Int>> =
      threadList
          .flatMap { it.unmergedMessageList }
          .map { it.id to it.mailboxId }

  /**
   * Keyed by original mailbox id. For example, (10 in 2) and (11 in 5) give one entry per mailbox.
   */
  @Transient
  protected val mOriginalMailboxToMessageList: Map<Int, List<Long>> = mOriginalMessageToMailboxList.groupByValue()

  @Transient
  private val mDbFilterTableAction =
      DbFilterTableMoveMailboxAction.generateInstance(threadList, targetMailboxId, operateMailboxId)


  override fun getThreadIdList() = mIdList

  override fun generateDataChangedEvent(): CacheDataSetActionEvent {
    return ThreadMovedEvent(mIdList, mTargetMailboxId)
  }

  /**
   * Thread rows are moved first, then the filter table is updated for the same threads.
   */
  override fun doLocalSync(context: Context) {
    ThreadUtils.updateThreadToMailbox(context, mIdList, mTargetMailboxId, mOperateMailboxId)
    mDbFilterTableAction.localSyncToFilterTable()
  }

  override fun generateUndoDataChangedEvent(): BaseDataChangedEvent {
    // Each original mailbox key is replaced by the mailbox its messages return to on undo.
    return mOriginalMailboxToMessageList.entries
        .groupBy({ getMessageTargetMailboxForUndo(it.key) }, { it.value })
        .mapValues { (_, lists) -> lists.flatten() }
        .run { MessageUndoSetMailboxEvent(this) }
  }


  /**
   * Undo is done per message rather than per thread, so mixed threads restore each message
   * exactly.
   */
  override fun undoLocalSync(context: Context) {
    mOriginalMessageToMailboxList
        .forEach { (id, mailboxId) ->
          val targetMailboxId = getMessageTargetMailboxForUndo(mailboxId)
          MessageUtils.updateMessageMailbox(context, id, targetMailboxId)
        }

    mDbFilterTableAction.undoLocalSyncToFilterTable()
  }

  /**
   * Move message back to its original mailbox, but if the message is in junkbox
   * when it is moved to trash mailbox, the message will not leave from junkbox after
   * moved there.
   * In this case, undo move operation should move the mail back to trash mailbox.
   */
  private fun getMessageTargetMailboxForUndo(messageOriginMailboxId: Int): Int {
    // When the target is trash or junk, messages that were in -7 return to -3. All others return
    // to their own original mailbox.
    return (if (MailboxInfo.isTrashOrJunk(mTargetMailboxId) && messageOriginMailboxId == MailboxInfo.SCHEDULE_ID) {
      MailboxInfo.DRAFTS_ID
    } else messageOriginMailboxId)
  }

  override fun mayAffectLabelUnReadCount(): Boolean = true

  override fun mayAffectMailboxUnReadCount(): Boolean = true
}
