/*
 * Turns a user's thread action, usually picked by menu item id, into sync actions applied through
 * CacheManager, opening a label or mailbox chooser or a confirmation alert first where the action
 * needs one. bind() must run before any action, because the bound DataSourceInfo supplies the
 * focused mailbox and label that drive permission filtering, label removal and move origins. The
 * Action enum tells callers how each action behaves afterwards: whether it needs a dialog, whether
 * it reports completion later, and whether the current thread may or must be left. Actions that go
 * through a dialog call the ActionCallback themselves; applyAction reports all others at once. The
 * companion object maps menu ids to Action values, analytics values and selection behaviour.
 */
package com.zalvono.dsmail.model.action

import android.app.Activity
import android.content.Context
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.ext.showWithCheck
import com.zalvono.dsmail.fragments.ChooseLabelFragment
import com.zalvono.dsmail.fragments.ChooseMailboxFragment
import com.zalvono.dsmail.fragments.ChooseMultiLabelFragment
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo
import com.zalvono.dsmail.model.data.message.Message
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview
import com.zalvono.dsmail.model.firebase.FireBaseEvent
import com.zalvono.dsmail.model.preference.RecentMailBoxAndLabelUtils
import com.zalvono.dsmail.model.runtime.BackgroundSyncRequestStatusHandler
import com.zalvono.dsmail.model.runtime.CacheManager
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.model.runtime.MailboxManager
import com.zalvono.dsmail.model.sync.BaseThreadMoveMailboxAction
import com.zalvono.dsmail.model.sync.CancelScheduleSendAction
import com.zalvono.dsmail.model.sync.DraftDiscardAction
import com.zalvono.dsmail.model.sync.MessageSetReadAction
import com.zalvono.dsmail.model.sync.MessageSetStarAction
import com.zalvono.dsmail.model.sync.SyncAction
import com.zalvono.dsmail.model.sync.ThreadChangeLabelAction
import com.zalvono.dsmail.model.sync.ThreadDeleteAction
import com.zalvono.dsmail.model.sync.ThreadReportSpamAction
import com.zalvono.dsmail.model.sync.ThreadSetMailboxAction
import com.zalvono.dsmail.providers.mailbox.MailboxUtils
import com.zalvono.dsmail.providers.thread.ThreadUtils
import com.zalvono.dsmail.util.alert.AlertUtil
import javax.inject.Inject
import kotlin.jvm.JvmStatic

/**
 * Injected with no arguments, but the two lateinit fields below are only assigned by bind(), so a
 * new instance cannot perform actions until bind() has been called.
 */
class ActionHelper @Inject constructor() {

    /**
     * Used to show permission and confirmation alerts and as the host for applySyncActionWithWait.
     */
    @Inject
    lateinit var mActivity: Activity

    /**
     * Used for provider queries in filterEditableThread and for the background sync status handler
     * of mailbox moves.
     */
    @Inject
    lateinit var mContext: Context

    @Inject
    lateinit var mCacheManager: CacheManager

    @Inject
    lateinit var mMailboxManager: MailboxManager

    /**
     * Read when a dialog's callback fires, not when the dialog opens, so a swapDataSource()
     * between the two changes which mailbox or label the chosen action uses.
     */
    lateinit var mDataSourceInfo: DataSourceInfo

    /**
     * Only bind() sets this, so both chooser dialogs fail with an uninitialized-property exception
     * if bind() was skipped.
     */
    private lateinit var mFragmentManager: FragmentManager

    fun bind(dataSourceInfo: DataSourceInfo, fragmentManager: FragmentManager) {
        this.mDataSourceInfo = dataSourceInfo
        this.mFragmentManager = fragmentManager
    }

    /**
     * Replaces only the data source; the fragment manager from the earlier bind() stays in use.
     */
    fun swapDataSource(dataSourceInfo: DataSourceInfo) {
        this.mDataSourceInfo = dataSourceInfo
    }

    enum class Action {
        Unknown,
        SetAsRead,
        SetAsUnRead,
        SetAsStarred,
        SetAsUnStarred,
        MoveToArchive,
        ReportAsSpam,
        ReportNotSpam,
        MoveToMailbox,
        Delete,
        DeleteForever,
        DiscardDraft,
        CancelScheduleSend,
        ApplyLabel,
        RemoveCurrentLabel;

        /**
         * ApplyLabel and MoveToMailbox always open a chooser, while Delete and ReportAsSpam open a
         * confirmation only when the selection holds a scheduled message, matching
         * applyActionCheckWithSchedule. For example, Delete with isWithScheduleMessage false
         * returns false.
         */
        fun isWithOptionDialog(isWithScheduleMessage: Boolean): Boolean {
            return when (this) {
                ApplyLabel, MoveToMailbox -> true
                Delete, ReportAsSpam -> isWithScheduleMessage
                else -> false
            }
        }

        // Actions that invoke the finish callback themselves once they are actually performed.
        fun isDoneInFuture(): Boolean {
            return when (this) {
                // These are exactly the actions whose applyAction branch hands finishCallback on,
                // and applyAction skips its own callback for them. ApplyLabel calls back only when
                // the current label is removed, so it may never call back.
                ApplyLabel, MoveToMailbox, Delete, ReportAsSpam -> true
                else -> false
            }
        }

        /**
         * Actions that may remove the thread from the current list; every action for which
         * isAlwaysLeaveThreadAfterAction returns true is in this set, plus ApplyLabel.
         */
        fun isPossibleLeaveThreadAfterAction(): Boolean {
            return when (this) {
                ApplyLabel, MoveToMailbox, Delete, ReportAsSpam,
                DeleteForever, DiscardDraft, RemoveCurrentLabel,
                ReportNotSpam, MoveToArchive -> true
                else -> false
            }
        }

        /**
         * ApplyLabel is only possibly leaving, because it leaves only when the current label is
         * removed, so it falls to false here.
         */
        fun isAlwaysLeaveThreadAfterAction(dataSourceInfo: DataSourceInfo): Boolean {
            return when (this) {

                Delete, ReportAsSpam,
                DeleteForever, DiscardDraft, RemoveCurrentLabel,
                ReportNotSpam -> true

                // A move leaves the list only for a plain mailbox source; for a search result,
                // label, label filter or star source this returns false.
                MoveToMailbox, MoveToArchive -> {
                    !dataSourceInfo.isForSearchResult &&
                            !dataSourceInfo.isForLabelOrLabelFilter &&
                            !dataSourceInfo.isForStar
                }

                else -> false
            }
        }

    }

    /**
     * The default for moveToMailboxId lets Kotlin callers pass only two arguments; only the
     * MoveToMailbox path passes a mailbox id.
     */
    @FunctionalInterface
    interface ActionCallback {
        /**
         * @param hasPermission whether the action could be applied.
         * @param action represents which action has been performed.
         * @param moveToMailboxId can only insure that it's move to mailbox when action == Action::MoveToMailbox.
         * */
        fun run(hasPermission: Boolean, action: Action, moveToMailboxId: Int? = null)
    }

    @JvmOverloads
    fun cancelScheduleSend(message: Message, onActionApplied: () -> Unit = {}) {
        applyCancelScheduleSendAction(CancelScheduleSendAction.generateInstance(message), onActionApplied)
    }

    /**
     * Passes no callback, so an id with no mapping becomes Unknown, returns false and shows the
     * no-permission alert.
     */
    fun applyMenuAction(threadList: List<MessageThreadPreview>, menuActionId: Int): Boolean {
        return applyAction(getActionFromMenuActionId(menuActionId), threadList)
    }

    /**
     * Returns false when nothing could be applied. saveDataForUndo is passed to undoable actions
     * as their need-UI-update-for-undo flag; the read, star, label, forever-delete, discard and
     * cancel-schedule paths ignore it.
     */
    @JvmOverloads
    fun applyAction(
        action: Action,
        threadList: List<MessageThreadPreview>,
        finishCallback: ActionCallback? = null,
        saveDataForUndo: Boolean = false
    ): Boolean {
        // Becomes false only for Unknown, or when filtering leaves no editable thread for archive,
        // spam, move or delete. Every other branch reports true, even if it applied nothing.
        var hasPermission = true

        when (action) {
            Action.SetAsRead -> setThreadListAsRead(threadList)
            Action.SetAsUnRead -> setThreadListAsUnread(threadList)
            Action.SetAsStarred -> setThreadListAsStar(threadList)
            Action.SetAsUnStarred -> setThreadListAsUnstar(threadList)
            Action.ApplyLabel -> applyLabelForThreadList(threadList, finishCallback)
            Action.RemoveCurrentLabel -> removeCurrentLabelFromThreadList(threadList, saveDataForUndo)
            Action.MoveToArchive -> {
                // Only the actions that move threads out of their mailbox are filtered. For
                // example, three threads in a read-only focused mailbox filter to an empty list,
                // so nothing is applied and the alert is shown.
                val filteredThreadList = filterEditableThread(threadList)
                if (filteredThreadList.isNotEmpty()) moveThreadListToArchive(filteredThreadList, saveDataForUndo)
                else hasPermission = false
            }
            Action.ReportAsSpam -> {
                val filteredThreadList = filterEditableThread(threadList)
                if (filteredThreadList.isNotEmpty()) reportThreadListAsSpam(filteredThreadList, finishCallback, saveDataForUndo)
                else hasPermission = false
            }
            Action.ReportNotSpam -> reportThreadListNotSpam(threadList, saveDataForUndo)
            Action.MoveToMailbox -> {
                val filteredThreadList = filterEditableThread(threadList)
                if (filteredThreadList.isNotEmpty()) moveThreadListToMailbox(filteredThreadList, finishCallback, saveDataForUndo)
                else hasPermission = false
            }
            Action.Delete -> {
                val filteredThreadList = filterEditableThread(threadList)
                if (filteredThreadList.isNotEmpty()) deleteThreadList(filteredThreadList, finishCallback, saveDataForUndo)
                else hasPermission = false
            }
            Action.DeleteForever -> deleteThreadListForever(threadList)
            Action.DiscardDraft -> discardDraftsOfThreadList(threadList)
            Action.CancelScheduleSend -> cancelScheduleSendThreadList(threadList)
            Action.Unknown -> hasPermission = false
        }

        // For a deferred action whose filtered list was empty, isDoneInFuture is still true, so
        // the caller gets no callback, only the alert on the next line.
        if (!action.isDoneInFuture()) finishCallback?.run(hasPermission, action)
        if (!hasPermission) AlertUtil.showAlertForNoEditPermission(mActivity)

        return hasPermission
    }

    /**
     * The read and star helpers each build one sync action over the whole list with a true or
     * false flag and apply it without undo or a permission filter.
     */
    private fun setThreadListAsRead(threadList: List<MessageThreadPreview>) {
        val action = MessageSetReadAction.generateInstanceByThreadList(threadList, true)
        mCacheManager.applySyncAction(action)
    }

    private fun setThreadListAsUnread(threadList: List<MessageThreadPreview>) {
        val action = MessageSetReadAction.generateInstanceByThreadList(threadList, false)
        mCacheManager.applySyncAction(action)
    }

    private fun setThreadListAsStar(threadList: List<MessageThreadPreview>) {
        val action = MessageSetStarAction.generateInstanceByThreadList(threadList, true)
        mCacheManager.applySyncAction(action)
    }

    private fun setThreadListAsUnstar(threadList: List<MessageThreadPreview>) {
        val action = MessageSetStarAction.generateInstanceByThreadList(threadList, false)
        mCacheManager.applySyncAction(action)
    }

    /**
     * Nothing is applied until the user confirms in the chooser; its callback then builds one
     * label-change action from the added and removed label ids.
     */
    private fun applyLabelForThreadList(threadList: List<MessageThreadPreview>, finishCallback: ActionCallback?) {
        val chooseLabelFragment: DialogFragment = ChooseLabelFragment.newInstanceForApply(threadList, object : ChooseMultiLabelFragment.Callbacks {
            override fun onSetLabels(toBeAddedList: List<Int>, toBeRemovedList: List<Int>) {
                val action = ThreadChangeLabelAction.generateInstance(threadList, toBeAddedList, toBeRemovedList)
                // Calls back only when a label or label-filter source loses its own label, because
                // only then does the thread leave the list. The callback runs before the sync
                // action is applied.
                if (mDataSourceInfo.isForLabelOrLabelFilter) {
                    if (toBeRemovedList.contains(mDataSourceInfo.labelId)) {
                        finishCallback?.run(true, Action.ApplyLabel)
                    }
                }
                mCacheManager.applySyncAction(action)
                // Only added labels are recorded as recent; removed ones are not.
                RecentMailBoxAndLabelUtils.addRecentApplyLabels(toBeAddedList)
            }
        })
        chooseLabelFragment.showWithCheck(mFragmentManager, "")
    }

    /**
     * Applies nothing unless the source is a label or label filter, yet applyAction still returns
     * true and calls back with permission in that case.
     */
    private fun removeCurrentLabelFromThreadList(threadList: List<MessageThreadPreview>, saveDataForUndo: Boolean) {
        if (mDataSourceInfo.isForLabelOrLabelFilter) {
            val action = ThreadChangeLabelAction.generateInstanceForRemoveLabel(threadList, mDataSourceInfo.labelId)
            action.enableUndo(R.string.action_remove_current_label)
            action.setNeedUiUpdateForUndo(saveDataForUndo)
            mCacheManager.applySyncAction(action)
        }
    }

    /**
     * The chooser receives the source's mailboxId; the move itself is built only once the user
     * picks a mailbox.
     */
    private fun moveThreadListToMailbox(
        threadList: List<MessageThreadPreview>,
        finishCallback: ActionCallback?,
        saveDataForUndo: Boolean
    ) {
        val chooseMailboxFragment: DialogFragment = ChooseMailboxFragment.newInstanceForMove(object : ChooseMailboxFragment.Callbacks {
            override fun onChooseMailbox(mailboxInfo: MailboxInfo) {
                // Read at pick time and passed as the focused mailbox to the move action.
                val focusOnMailboxId = mDataSourceInfo.focusOnMailbox
                val action = ThreadSetMailboxAction.generateInstance(threadList, mailboxInfo.id, focusOnMailboxId)
                action.enableUndo(R.string.move_mail)
                action.setNeedUiUpdateForUndo(saveDataForUndo)
                // This is the only path here that passes a BackgroundSyncRequestStatusHandler to
                // applySyncAction.
                mCacheManager.applySyncAction(action, BackgroundSyncRequestStatusHandler(mContext))
                RecentMailBoxAndLabelUtils.addRecentMoveToMailBox(mailboxInfo.id)
                // Runs after the action is applied and passes the chosen id, as ActionCallback
                // documents for MoveToMailbox.
                finishCallback?.run(true, Action.MoveToMailbox, mailboxInfo.id)
            }
        }, mDataSourceInfo.mailboxId)
        chooseMailboxFragment.showWithCheck(mFragmentManager, "")
    }

    /**
     * Report as spam is only used when the server supports it and it is enabled for the account;
     * otherwise the threads are just moved to another mailbox.
     */
    private fun isNeedReportSpam(): Boolean {
        // Looked up from the application component on each call rather than injected.
        val accountManager = App.getInstance().topManagerComponent.accountManger()
        val supportReportSpam = MailPlusServerInfoManager.isSupportReportSpam
        val isReportSpamEnabled = accountManager.isReportSpamEnabled
        return supportReportSpam && isReportSpamEnabled
    }

    private fun reportThreadListAsSpam(
        threadList: List<MessageThreadPreview>,
        finishCallback: ActionCallback?,
        saveDataForUndo: Boolean
    ) {
        val focusOnMailboxId = mDataSourceInfo.focusOnMailbox
        // For example, a server that supports reporting spam paired with an account that has it
        // disabled gives false, so the threads are only moved to the junk mailbox. Both branches
        // yield a BaseThreadMoveMailboxAction, so undo setup is shared.
        val action: BaseThreadMoveMailboxAction = if (isNeedReportSpam()) {
            ThreadReportSpamAction.getInstanceForReportAsSpam(threadList, focusOnMailboxId)
        } else {
            ThreadSetMailboxAction.generateInstance(threadList, MailboxInfo.JUNK_ID, focusOnMailboxId)
        }
        action.enableUndo(R.string.action_spam)
        action.setNeedUiUpdateForUndo(saveDataForUndo)

        // The confirmation appears only if some thread has a scheduled message; otherwise the
        // action and the callback run at once.
        applyActionCheckWithSchedule(
            action = action,
            threadList = threadList,
            title = R.string.str_confirm_spam_thread,
            message = R.string.str_spam_with_schedule_confirm_content,
            confirm = R.string.action_spam,
            cancel = R.string.str_cancel
        ) {
            finishCallback?.run(true, Action.ReportAsSpam)
        }
    }

    private fun reportThreadListNotSpam(
        threadList: List<MessageThreadPreview>,
        saveDataForUndo: Boolean
    ) {
        // Mirrors reportThreadListAsSpam with the inbox as the fallback target, but is applied
        // directly with no schedule check. Its callback comes from applyAction immediately.
        val focusOnMailboxId = mDataSourceInfo.focusOnMailbox
        val action: BaseThreadMoveMailboxAction = if (isNeedReportSpam()) {
            ThreadReportSpamAction.getInstanceForReportNotSpam(threadList, focusOnMailboxId)
        } else {
            ThreadSetMailboxAction.generateInstance(threadList, MailboxInfo.INBOX_ID, focusOnMailboxId)
        }
        action.enableUndo(R.string.action_not_spam)
        action.setNeedUiUpdateForUndo(saveDataForUndo)
        mCacheManager.applySyncAction(action)
    }

    private fun moveThreadListToArchive(threadList: List<MessageThreadPreview>, saveDataForUndo: Boolean) {
        // The archive id is resolved through MailboxManager, whereas the trash, junk and inbox
        // targets use MailboxInfo constants directly.
        val mailboxId: Int = mMailboxManager.getRealMailboxId(MailboxInfo.ARCHIVE_ID)
        val focusOnMailboxId = mDataSourceInfo.focusOnMailbox
        val action = ThreadSetMailboxAction.generateInstance(threadList, mailboxId, focusOnMailboxId)
        action.enableUndo(R.string.archive_mail)
        action.setNeedUiUpdateForUndo(saveDataForUndo)
        mCacheManager.applySyncAction(action)
    }

    /**
     * An undoable move to trash; deleteThreadListForever uses ThreadDeleteAction without undo
     * instead.
     */
    private fun deleteThreadList(threadList: List<MessageThreadPreview>, finishCallback: ActionCallback?, saveDataForUndo: Boolean) {
        val focusOnMailboxId = mDataSourceInfo.focusOnMailbox
        val action = ThreadSetMailboxAction.generateInstance(threadList, MailboxInfo.TRASH_ID, focusOnMailboxId)
        action.enableUndo(R.string.delete_mail)
        action.setNeedUiUpdateForUndo(saveDataForUndo)

        applyActionCheckWithSchedule(
            action = action,
            threadList = threadList,
            title = R.string.str_confirm_delete_thread,
            message = R.string.str_delete_with_schedule_confirm_content,
            confirm = R.string.action_delete,
            cancel = R.string.str_cancel
        ) {
            finishCallback?.run(true, Action.Delete)
        }
    }

    private fun deleteThreadListForever(threadList: List<MessageThreadPreview>) {
        val action = ThreadDeleteAction.generateInstance(threadList)
        mCacheManager.applySyncAction(action)
    }

    private fun discardDraftsOfThreadList(threadList: List<MessageThreadPreview>) {
        val action = DraftDiscardAction.generateInstanceByThreadList(threadList)
        mCacheManager.applySyncAction(action)
    }

    /**
     * Passes the default no-op callback, so completion reaches the caller only through
     * applyAction's immediate callback.
     */
    private fun cancelScheduleSendThreadList(threadList: List<MessageThreadPreview>) {
        applyCancelScheduleSendAction(CancelScheduleSendAction.generateInstanceByThreadList(threadList))
    }

    /**
     * Sets the message the action shows, then applies it with a wait tied to mActivity and runs
     * onActionApplied afterwards.
     */
    private fun applyCancelScheduleSendAction(action: CancelScheduleSendAction, onActionApplied: () -> Unit = {}) {
        action.setToShowMessage(R.string.str_schedule_send_canceled_and_revert_draft)
        mCacheManager.applySyncActionWithWait(action, mActivity) { onActionApplied() }
    }

    /**
     * With a nonzero focused mailbox, the whole list is kept or dropped by that mailbox's
     * permission. For example, when the permission equals "mailbox_read_only", all threads are
     * dropped. With 0, each thread is checked one by one through ThreadUtils.queryEditable,
     * costing one query per thread.
     */
    private fun filterEditableThread(threadList: List<MessageThreadPreview>): MutableList<MessageThreadPreview> {
        val result = mutableListOf<MessageThreadPreview>()
        val focusOnMailboxId = mDataSourceInfo.focusOnMailbox
        if (focusOnMailboxId != 0) {
            val permission = MailboxUtils.queryMailboxPermission(mContext, focusOnMailboxId)
            if ("mailbox_read_only" != permission) {
                result.addAll(threadList)
            }
        } else {
            for (thread in threadList) {
                if (ThreadUtils.queryEditable(mContext, thread.id)) {
                    result.add(thread)
                }
            }
        }
        return result
    }

    private fun applyActionCheckWithSchedule(
        action: SyncAction,
        threadList: List<MessageThreadPreview>,
        title: Int,
        message: Int,
        confirm: Int,
        cancel: Int,
        onActionApplied: () -> Unit
    ) {
        // The first scheduled thread found sends the whole action to the confirmation path, and
        // the return keeps the dialog from opening more than once or the action from also being
        // applied below.
        for (thread in threadList) {
            if (thread.isWithSchedule()) {
                applyActionWithSchedule(action, title, message, confirm, cancel, onActionApplied)
                return
            }
        }
        // Without scheduled threads, the action is applied without waiting and onActionApplied
        // runs synchronously.
        mCacheManager.applySyncAction(action)
        onActionApplied()
    }

    private fun applyActionWithSchedule(
        action: SyncAction,
        title: Int,
        message: Int,
        confirm: Int,
        cancel: Int,
        onActionApplied: () -> Unit
    ) {
        // The action and onActionApplied run only inside the lambda given to showConfirm, so they
        // run only if AlertUtil invokes it.
        AlertUtil.showConfirm(mActivity, title, message, confirm, cancel) {
            mCacheManager.applySyncActionWithWait(action, mActivity) { onActionApplied() }
        }
    }

    companion object {
        @JvmStatic
        fun getActionFromMenuActionId(menuActionId: Int): Action {
            return when (menuActionId) {
                R.id.menu_item_star -> Action.SetAsStarred
                R.id.menu_item_read -> Action.SetAsRead
                R.id.menu_item_spam -> Action.ReportAsSpam
                R.id.menu_item_not_spam -> Action.ReportNotSpam
                R.id.menu_item_remove_current_label -> Action.RemoveCurrentLabel
                R.id.menu_item_delete -> Action.Delete
                R.id.menu_item_move_to_mailbox -> Action.MoveToMailbox
                R.id.menu_item_label -> Action.ApplyLabel
                R.id.menu_item_archive -> Action.MoveToArchive
                R.id.menu_item_unread -> Action.SetAsUnRead
                R.id.menu_item_unstar -> Action.SetAsUnStarred
                R.id.menu_item_delete_forever -> Action.DeleteForever
                R.id.menu_item_discard_draft -> Action.DiscardDraft
                R.id.menu_item_cancel_schedule_send -> Action.CancelScheduleSend
                else -> Action.Unknown
            }
        }

        @JvmStatic
        fun getUdcActionFromMenuActionId(menuActionId: Int): FireBaseEvent.ThreadActionValue {
            return when (menuActionId) {
                R.id.menu_item_star, R.id.menu_item_unstar -> FireBaseEvent.ThreadActionValue.STAR
                R.id.menu_item_read, R.id.menu_item_unread -> FireBaseEvent.ThreadActionValue.READ
                R.id.menu_item_spam, R.id.menu_item_not_spam -> FireBaseEvent.ThreadActionValue.SPAM
                R.id.menu_item_remove_current_label -> FireBaseEvent.ThreadActionValue.UNLABEL
                R.id.menu_item_delete, R.id.menu_item_delete_forever, R.id.menu_item_discard_draft -> FireBaseEvent.ThreadActionValue.DELETE
                R.id.menu_item_move_to_mailbox -> FireBaseEvent.ThreadActionValue.MOVE
                R.id.menu_item_label -> FireBaseEvent.ThreadActionValue.LABEL
                R.id.menu_item_archive -> FireBaseEvent.ThreadActionValue.ARCHIVE
                R.id.menu_item_collapse_all -> FireBaseEvent.ThreadActionValue.COLLAPSE_ALL
                R.id.menu_item_cancel_schedule_send -> FireBaseEvent.ThreadActionValue.CANCEL_SCHEDULE_SEND
                else -> FireBaseEvent.ThreadActionValue.UNKNOWN
            }
        }

        /**
         * Covers the menu ids whose actions appear in isPossibleLeaveThreadAfterAction, except
         * menu_item_label.
         */
        fun shouldLeaveSelection(menuActionId: Int): Boolean {
            return when (menuActionId) {
                R.id.menu_item_archive, R.id.menu_item_delete, R.id.menu_item_delete_forever,
                R.id.menu_item_discard_draft, R.id.menu_item_remove_current_label,
                R.id.menu_item_not_spam, R.id.menu_item_spam, R.id.menu_item_move_to_mailbox -> true
                else -> false
            }
        }
    }
}
