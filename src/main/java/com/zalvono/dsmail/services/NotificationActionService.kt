/*
 * Carries out read, archive and delete actions from new-mail notifications, with an undo window.
 * onHandleIntent checks the extras and removes the notification when the account is not current.
 * Otherwise it calls applyAction and builds an API work, which executeWork stores in the shared
 * mWorkMap under the notification id. It then runs that work on a new HandlerThread after the
 * delay. A cancel intent removes the map entry, so the pending runnable finds a mismatch and
 * quits. On success the notification is removed; on failure a toast shows and the action is
 * undone.
 */
package com.zalvono.dsmail.services

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.util.SparseArray
import android.widget.Toast
import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo
import com.zalvono.dsmail.model.firebase.FirebaseEventUtil
import com.zalvono.dsmail.model.push.record.PushRecordHelper
import com.zalvono.dsmail.model.runtime.NewMailManager
import com.zalvono.dsmail.model.work.message.MessageSetMailboxFromNotificationWork
import com.zalvono.dsmail.model.work.message.MessageSetReadWork
import com.zalvono.dsmail.net.interpreters.MailPlusExceptionInterpreter
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import javax.inject.Inject
import javax.inject.Provider

/**
 * This [android.app.IntentService] perform actions for new mail notification.
 * Such like set-read, trash, archive for a mail.
 */
class NotificationActionService : IntentService(TAG) {

    @Inject lateinit var mNewMailManager: NewMailManager
    @Inject lateinit var mWorkEnvironmentProvider: Provider<WorkEnvironment>

    /**
     * The no-argument Handler binds to the constructing thread's looper, which is the main thread
     * for a service. It is used only to show toasts there.
     */
    private val mHandler = Handler()

    init {
        App.getInstance().topManagerComponent.inject(this)
    }

    override fun onHandleIntent(intent: Intent?) {
        val action = intent?.action
        // An intent with no action is ignored.
        if (intent == null || action.isNullOrEmpty()) {
            return
        }
        if (!intent.hasExtra(EXTRA__NOTIFICATION_ID)) {
            LogUtil.e(TAG, "No extra notification id.")
            return
        }
        // The -1 default is never used, because the extra's presence was checked above.
        val notificationId = intent.getIntExtra(EXTRA__NOTIFICATION_ID, -1)

        var work: AbstractApiRequestWork<*, BasicResponseVo>? = null
        if (action == ACTION__CANCEL) {
            // Removing the entry makes the delayed runnable skip the work, and undoAction then
            // restores the notification.
            cancelWork(notificationId)
            mNewMailManager.undoAction(notificationId)
            FirebaseEventUtil.logNotificationUndo()
        } else {
            val tag = intent.getStringExtra(EXTRA__NOTIFICATION_TAG)
            if (tag == null) {
                LogUtil.e(TAG, "No extra tag.")
                return
            }

            val dsAccountId = intent.getStringExtra(EXTRA__DS_ACCOUNT_ID)
            if (dsAccountId == null) {
                LogUtil.e(TAG, "No extra ds account id.")
                return
            }
            // For an account that is not current, the notification is just removed and no work is
            // built.
            if (!PushRecordHelper.isCurrentAccount(dsAccountId)) {
                mNewMailManager.removeNotification(notificationId, tag)
                return
            }
            // applyAction runs only for the three message actions. Any other action gets no
            // applied state and no work.
            val undo = canUndo(action)
            if (undo) {
                val actionString = getActionString(action)
                mNewMailManager.applyAction(notificationId, tag, dsAccountId, actionString)
            }
            if (!intent.hasExtra(EXTRA__MESSAGE_ID)) {
                LogUtil.e(TAG, "No extra message id.")
                return
            }
            val messageId = intent.getLongExtra(EXTRA__MESSAGE_ID, -1)
            when (action) {
                ACTION__MESSAGE_SET_READ -> {
                    FirebaseEventUtil.logNotificationRead()
                    work = getMessageSetReadWork(messageId)
                }
                ACTION__MESSAGE_ARCHIVE -> {
                    FirebaseEventUtil.logNotificationArchive()
                    work = getMessageSetMailboxWork(messageId, MailboxInfo.ARCHIVE_ID)
                }
                ACTION__MESSAGE_DELETE -> {
                    FirebaseEventUtil.logNotificationDelete()
                    work = getMessageSetMailboxWork(messageId, MailboxInfo.TRASH_ID)
                }
            }
            // For an unknown action, work stays null and nothing is executed.
            work?.let { executeWork(it, notificationId, tag, undo) }
        }
    }

    private fun canUndo(action: String?): Boolean {
        var undo = false
        when (action) {
            ACTION__MESSAGE_SET_READ,
            ACTION__MESSAGE_ARCHIVE,
            ACTION__MESSAGE_DELETE -> undo = true
        }
        return undo
    }

    private fun getActionString(action: String?): String {
        // Any action outside the three falls back to str_done.
        var res = R.string.str_done
        when (action) {
            ACTION__MESSAGE_SET_READ -> res = R.string.read_mail
            ACTION__MESSAGE_ARCHIVE -> res = R.string.archive_mail
            ACTION__MESSAGE_DELETE -> res = R.string.delete_mail
        }
        return getString(res)
    }

    private fun getMessageSetReadWork(messageId: Long): AbstractApiRequestWork<*, BasicResponseVo> {
        val workEnvironment = mWorkEnvironmentProvider.get()
        return MessageSetReadWork.generateForApplyToSameRfc(workEnvironment, messageId, true)
    }

    private fun getMessageSetMailboxWork(messageId: Long, mailboxId: Int): AbstractApiRequestWork<*, BasicResponseVo> {
        val workEnvironment = mWorkEnvironmentProvider.get()
        return MessageSetMailboxFromNotificationWork(workEnvironment, messageId, mailboxId)
    }

    /**
     * cancel.
     *
     * @param notificationId the unique id of a notification.
     */
    private fun cancelWork(notificationId: Int) {
        // Access is synchronized because the map is shared by this worker thread and each action's
        // HandlerThread.
        synchronized(mWorkMap) { mWorkMap.remove(notificationId) }
    }

    /**
     * execute.
     *
     * @param work            a [AbstractApiRequestWork].
     * @param notificationId  the unique id of a notification.
     * @param tag             the tag of the notification.
     * @param withUndo        set true, to delay performing work.
     */
    private fun executeWork(work: AbstractApiRequestWork<*, BasicResponseVo>,
                            notificationId: Int,
                            tag: String,
                            withUndo: Boolean) {
        // put replaces any earlier work under the same id. That earlier runnable then sees a
        // mismatch and quits without running.
        synchronized(mWorkMap) { mWorkMap.put(notificationId, work) }
        // Every action that builds a work is undoable, so in practice the delay is 3000 ms, which
        // is the undo window.
        val delayMillis: Long = if (withUndo) DELAY_MILLIS else 0
        // Each execution gets its own thread, and the runnable quits it on both the skip path and
        // the finish path.
        val handlerThread = HandlerThread(THREAD_NAME__ACTION)
        handlerThread.start()
        val handler = Handler(handlerThread.looper)
        handler.postDelayed({
            // canceled
            if (synchronized(mWorkMap) { mWorkMap[notificationId] != work }) {
                handlerThread.quit()
                return@postDelayed
            }
            // The request runs synchronously on this handler thread, off the main thread.
            work.doWork()
            synchronized(mWorkMap) { mWorkMap.remove(notificationId) }
            // success/fail
            if (work.isSuccess) {
                mNewMailManager.removeNotification(notificationId, tag)
            } else {
                // A fallback exception gives the interpreter something to describe when the work
                // recorded none.
                val e = work.exception ?: RuntimeException("unknown")
                val interpreter = MailPlusExceptionInterpreter(this@NotificationActionService)
                val message = interpreter.interpreteException(e)
                mHandler.post {
                    Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
                }
                // A failed action is undone, so the notification returns to its state before the
                // action.
                mNewMailManager.undoAction(notificationId)
            }
            handlerThread.quit()
        }, delayMillis)
    }

    companion object {

        /* actions */
        const val ACTION__MESSAGE_SET_READ = "ACTION__MESSAGE_SET_READ"
        const val ACTION__MESSAGE_DELETE = "ACTION__MESSAGE_DELETE"
        const val ACTION__MESSAGE_ARCHIVE = "ACTION__MESSAGE_ARCHIVE"
        private const val ACTION__CANCEL = "ACTION__CANCEL"

        /* extras */
        private const val EXTRA__MESSAGE_ID = "EXTRA__MESSAGE_ID"
        private const val EXTRA__NOTIFICATION_ID = "EXTRA__NOTIFICATION_ID"
        private const val EXTRA__NOTIFICATION_TAG = "EXTRA__NOTIFICATION_TAG"
        private const val EXTRA__DS_ACCOUNT_ID = "EXTRA__DS_ACCOUNT_ID"

        /**
         * The map lives in the companion so it outlives a single service instance. The
         * IntentService may be destroyed while delayed runnables are still pending.
         */
        private val mWorkMap = SparseArray<AbstractApiRequestWork<*, BasicResponseVo>>()

        private const val DELAY_MILLIS = 3000L
        private const val THREAD_NAME__ACTION = "action"

        private const val TAG: String = "NotificationActionService"

        /**
         * This intent carries only the notification id, which is enough because the cancel branch
         * reads no tag, account or message id.
         */
        fun getCancelIntent(context: Context, notificationId: Int): Intent {
            val intent = Intent(context, NotificationActionService::class.java)
            intent.action = ACTION__CANCEL
            intent.putExtra(EXTRA__NOTIFICATION_ID, notificationId)
            return intent
        }

        fun getActionIntent(context: Context, messageId: Long, notificationId: Int,
                            tag: String, dsAccountId: String, action: String): Intent {
            val intent = Intent(context, NotificationActionService::class.java)
            intent.action = action
            intent.putExtra(EXTRA__MESSAGE_ID, messageId)
            intent.putExtra(EXTRA__NOTIFICATION_ID, notificationId)
            intent.putExtra(EXTRA__NOTIFICATION_TAG, tag)
            intent.putExtra(EXTRA__DS_ACCOUNT_ID, dsAccountId)
            return intent
        }
    }
}
