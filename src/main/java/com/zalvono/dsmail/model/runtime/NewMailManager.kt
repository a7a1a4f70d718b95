/*
 * Shows new-mail and raw push notifications, cancels them when the app comes to the foreground,
 * and keeps a removed notification so it can be shown again on undo. A periodic background worker
 * reads the app's active notifications, asks the server which of their messages are read, and
 * publishes the ones to cancel on a subject in the companion object. Every NewMailManager instance
 * subscribes to that subject when it is built and cancels each published pair. The companion map
 * links applyAction to undoAction: the first stores by notification id and the second removes that
 * entry, so each stored notification can be restored only once.
 */
package com.zalvono.dsmail.model.runtime

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.service.notification.StatusBarNotification
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.gson.Gson
import com.zalvono.dsmail.model.data.newmail.NavigationMailInfo
import com.zalvono.dsmail.model.notification.MailNotificationDisplayManager
import com.zalvono.dsmail.model.notification.NotificationTag
import com.zalvono.dsmail.model.notification.NotificationType
import com.zalvono.dsmail.model.push.record.PushRecordHelper
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment
import com.zalvono.dsmail.model.work.thread.ThreadRefreshAndUpdateWork
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.dsmail.util.Utilities
import com.zalvono.dsmail.util.request.MessageThreadRequestHelper
import com.zalvono.sylibx.applog.core.SyLog
import com.zalvono.sylibx.passcode.PassCodeObserver
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import java.util.concurrent.TimeUnit

class NewMailManager(
    context: Context
){

    /**
     * The companion state is shared by all instances and by the worker, which has no
     * NewMailManager of its own.
     */
    companion object {
        private const val TAG = "NewMailManager"
        private val gson = Gson()
        private val subjectRemoveNotification: PublishSubject<List<Pair<Int, NotificationTag>>> = PublishSubject.create()

        /**
         * Accessed only inside synchronized blocks on itself, because storing and restoring can
         * happen on different threads.
         */
        private val notificationMap = HashMap<Int, NotificationData>()

        /**
         * Removes the entry as it reads it, so a second call for the same id returns null.
         */
        private fun retrieveNotificationData(id: Int): NotificationData? {
            synchronized(notificationMap) {
                return notificationMap.remove(id)
            }
        }

        /**
         * Keeps at most one entry per id; HashMap.put replaces any earlier entry and returns it,
         * or null if there was none.
         */
        fun storeNotificationData(id: Int, tag: String, notification: Notification) : NotificationData? {
            synchronized(notificationMap) {
                val data = NotificationData(notification, tag)
                return notificationMap.put(id, data)
            }
        }
    }

    class NotificationData(
        val notification: Notification,
        val tag: String,
    )

    /**
     * Runs in the background without an instance of the outer class and reaches running instances
     * only through the companion subject.
     */
    class NotificationWorker(
        context: Context,
        params: WorkerParameters,
    ) : CoroutineWorker(context, params) {

        companion object {
            private const val TAG = "NotificationWorker"
            private const val DURATION_MINUTES = 15L
            private const val MAX_THREAD_QUERY_COUNT = 50

            @JvmStatic
            fun enqueueWorkRequest(context: Context) {
                // Below Android 12 (API 31) nothing is scheduled.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    return
                }

                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .setRequiresBatteryNotLow(true)
                    .build()

                // Fifteen minutes is the shortest interval WorkManager allows for periodic work.
                val request = PeriodicWorkRequest.Builder(
                    NotificationWorker::class.java, DURATION_MINUTES, TimeUnit.MINUTES
                )
                    .setConstraints(constraints)
                    .build()

                // Because the unique name is fixed, enqueueing again replaces the schedule already
                // queued under that name and does not add a second one.
                WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                    TAG, ExistingPeriodicWorkPolicy.REPLACE, request
                )
            }
        }

        private val workEnvironment: MailWorkEnvironment
            get() {
                // Fetched again on every access, not cached in the worker.
                return StatusManager.getMailWorkEnvironmentInstance()
            }

        override suspend fun doWork(): Result {
            // Returns success when it skips, so WorkManager keeps the periodic schedule without
            // retrying.
            if (!Utilities.isAbleToPrefetch(applicationContext) || !MailPlusServerInfoManager.isSupportCancelReadNotification) {
                return Result.success()
            }

            val packageName = NotificationType.MAIL.packageName
            val currentDsAccountId = PushRecordHelper.getCurrentDsAccountId(packageName) ?: return Result.success()

            // Only notifications with a non-empty tag are parsed as JSON into a NotificationTag,
            // and only those for the current account are kept, paired with their notification id.
            val accountPairs = mailPlusNotifications
                .filter { it.tag.isNullOrEmpty().not() }
                .map { it.id to gson.fromJson(it.tag, NotificationTag::class.java) }
                .filter { it.second.dsAccountId == currentDsAccountId }

            val useConversationMode = PreferenceUtilities.getUseConversationMode(workEnvironment)
            // Thread ids depend on conversation mode and are de-duplicated before the cap; for
            // example, 60 distinct threads leads to a query for only the first 50.
            val threadIds = accountPairs
                .map { it.second.getThreadId(useConversationMode) }
                .distinct()
                .take(MAX_THREAD_QUERY_COUNT)

            if (threadIds.isEmpty()) {
                return Result.success()
            }

            // Moves the blocking query onto the IO dispatcher, and the worker suspends until it
            // finishes.
            val result = CoroutineScope(Dispatchers.IO).async {
                queryMessageReadMap(threadIds)
            }.await()

            // If the refresh fails, nothing is cancelled in this run.
            if (result.first.not()) {
                return Result.success()
            }

            // A pair is kept unless the map records its message as explicitly false. A message
            // that is read, or that is missing from the map, passes.
            val unreadMessagePair = accountPairs.filter { result.second[it.second.messageId] != false }

            // Every subscribed NewMailManager receives this list and cancels each notification in
            // it.
            subjectRemoveNotification.onNext(unreadMessagePair)

            return Result.success()
        }

        private val mailPlusNotifications: Array<StatusBarNotification>
            get() {
                // Returns only this app's own active notifications, or an empty array if the
                // service is not available.
                val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                return notificationManager?.activeNotifications ?: arrayOf()
            }

        private fun queryMessageReadMap(threadIds: List<Long>) : Pair<Boolean, Map<Long, Boolean>> {
            // Runs the thread refresh in place through its doWork, then flattens the message
            // previews of all threads into a map from message id to read state. If an id appears
            // twice, associateBy keeps the last one.
            ThreadRefreshAndUpdateWork(workEnvironment, threadIds, false).apply {
                doWork()
                return if (isSuccess) {
                    true to threadList
                        .flatMap { it.messagePreviewList }
                        .associateBy({ it.id }, { it.isRead })
                } else {
                    false to mapOf()
                }
            }
        }
    }

    val notificationDisplayManager = MailNotificationDisplayManager.getInstance(context)

    /**
     * Turns the tag back into JSON the same way handleToShowNewMail does, so the id and tag pair
     * matches the posted notification.
     */
    private val disposableRemoveNotification: Disposable = subjectRemoveNotification.subscribe {
        it.forEach {
            val tag = gson.toJson(it.second)
            removeNotification(it.first, tag)
        }
    }

    fun handleOnForeground() {
        val packageName = NotificationType.MAIL.packageName
        // If no account is current, nothing is cancelled.
        val currentDsAccountId = PushRecordHelper.getCurrentDsAccountId(packageName) ?: return
        notificationDisplayManager.cancelNotifications(currentDsAccountId)
    }

    fun handleToAddNewMail(navigationMailInfo: NavigationMailInfo, dsAccountId: String) {
        val isCurrentAccount = PushRecordHelper.isCurrentAccount(dsAccountId)
        // Skips only when the app is in the foreground and the push is for the current account.
        // Pushes for other accounts still show a notification.
        if (PassCodeObserver.getInstance().isForeground && isCurrentAccount) {
            SyLog.i("[push] handleToAddNewMail skip on foreground")
            return
        }

        handleToShowNewMail(navigationMailInfo, dsAccountId)

        // Content is prefetched only for the current account.
        if (isCurrentAccount) {
            MessageThreadRequestHelper.requestToFetchNavigationMailInfoAndContent(navigationMailInfo)
        }
    }

    private fun handleToShowNewMail(navigationMailInfo: NavigationMailInfo, dsAccountId: String) {
        val notificationTag = NotificationTag(
            dsAccountId,
            navigationMailInfo.messageId,
            navigationMailInfo.conversationThreadId
        )
        // This JSON tag is what the worker later parses back into a NotificationTag.
        val tag = gson.toJson(notificationTag)
        notificationDisplayManager.showNotification(navigationMailInfo, dsAccountId, tag)
    }

    fun handleToAddRawData(content: String) {
        // Unlike new mail, raw data is skipped in the foreground whatever the account.
        if (PassCodeObserver.getInstance().isForeground) {
            SyLog.i("[push] handleToAddRawData skip on foreground")
            return
        }

        notificationDisplayManager.showRawDataNotification(content)
    }

    fun removeNotification(notificationId: Int, tag: String) {
        notificationDisplayManager.cancelNotification(notificationId, tag)
    }

    /**
     * Stores the notification so it can be restored, then shows the undo notification for [actionString].
     */
    fun applyAction(notificationId:Int, tag: String, dsAccountId: String, actionString: String) {
        storeNotification(notificationId)
        notificationDisplayManager.showUndo(notificationId, tag, dsAccountId, actionString)
    }

    /**
     * Shows again the notification stored by [applyAction].
     */
    fun undoAction(notificationId: Int) {
        // Returns null, and the error is logged, if applyAction found no active notification or if
        // this id was already undone.
        val notificationData = retrieveNotificationData(notificationId)
        if (notificationData == null) {
            LogUtil.e(TAG, "notificationData is null.")
            return
        }
        notificationDisplayManager.showNotificationForUndo(notificationId, notificationData.notification, notificationData.tag)
    }

    /**
     * Keeps the active notification with [notificationId] so that [undoAction] can show it again.
     */
    private fun storeNotification(notificationId: Int) {
        val notificationManager = notificationDisplayManager
        // If the notification is no longer active, nothing is stored.
        val notification = notificationManager.getMailPlusNotifications().firstOrNull { it.id == notificationId }
            ?: return
        val tag = notification.tag
        val foreverNotification = notification.notification
        storeNotificationData(notificationId, tag, foreverNotification)
    }
}
