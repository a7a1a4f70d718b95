/*
 * Posts and removes this app's notifications for one notification type, leaving theme, channel and
 * launch-intent details to subclasses. Construction registers the subclass's channel at once, so
 * the channel exists before any notify call. Per-account notifications share a group whose key and
 * summary id both derive from the type's prefix plus the account id. The summary is posted on
 * demand only when it is not already active. Cancelling a notification drops the summary instead
 * when only it and one other remain in its group. Error and download notifications take ids offset
 * from their own fixed bases.
 */
package com.zalvono.dsmail.model.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.service.notification.StatusBarNotification

import androidx.core.app.NotificationCompat

import com.zalvono.dsmail.LaunchUtils
import com.zalvono.dsmail.R
import com.zalvono.dsmail.ext.getReplacedString
import com.zalvono.dsmail.model.push.record.PushRecordHelper
import com.zalvono.dsmail.util.IntentActionHelper
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.sylibx.applog.core.SyLog
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager

import org.apache.commons.lang3.builder.HashCodeBuilder

abstract class BaseNotificationDisplayManager(
        protected val context: Context,
        notificationType: NotificationType
) {
    /**
     * Shared by getGroupKey and getSummaryNotificationId, and stripped back off a group string to
     * recover the account id, so all three must agree on the same prefix.
     */
    private val groupKeyPrefix: String = notificationType.groupKeyPrefix
    /**
     * Used to tag log lines and to look up the stored record hash in getAccountString.
     */
    private val packageName: String = notificationType.packageName

    /**
     * Runs during base construction, so a subclass's generateChannelWithEffect is called before
     * the subclass's own properties are initialized and must not depend on them.
     */
    init {
        createNotificationChannel()
    }

    private fun createNotificationChannel() {
        val channel = generateChannelWithEffect()
        // If no NotificationManager is available, the channel is silently not created.
        getNotificationManager()?.createNotificationChannel(channel)
    }

    /**
     * The tag and id together identify the notification, so posting again with the same pair
     * replaces the one already shown.
     */
    protected fun notify(notificationId: Int, notification: Notification, tag: String?) {
        val notificationManager = getNotificationManager()
        notificationManager?.notify(tag, notificationId, notification)
        SyLog.i("[$packageName push] notify $notificationId with notificationManager exist = ${notificationManager != null}")
    }

    protected fun notify(notificationId: Int, builder: NotificationCompat.Builder, tag: String? = null) {
        val notification = builder.build()
        notify(notificationId, notification, tag)
    }

    /**
     * Posts the account's group summary at most once while it is active; the id is derived from
     * the account, so a second call finds the existing summary and returns.
     */
    protected fun checkToShowSummaryNotification(dsAccountId: String) {
        // Check if summary exists
        val notificationId = getSummaryNotificationId(dsAccountId)
        if (isNotificationExisted(notificationId)) {
            return
        }

        val accountString = getAccountString(dsAccountId)

        // The summary line is account, divider, typed address, e.g. account "user1" with address
        // "box.local" gives "user1 | box.local"; it is empty if no history matches.
        val style = NotificationCompat.InboxStyle().setSummaryText(accountString)

        // Create group summary notification
        val builder = generateBuilderWithTheme()
                .setGroup(getGroupKey(dsAccountId))
                .setGroupSummary(true)
                .setStyle(style)

        // Show the notification
        SyLog.i("[$packageName push] show summary notification: $notificationId")
        notify(notificationId, builder)
    }

    /**
     * When checkToCancelWithSummary returns true, only the summary is cancelled and this call does
     * not cancel the given notification by tag.
     */
    fun cancelNotification(notificationId: Int, tag: String) {
        if (!checkToCancelWithSummary(notificationId)) {
            val notificationManager = getNotificationManager()
            notificationManager?.cancel(tag, notificationId)
        }
    }

    // Cancels the group summary when only the given notification and its summary remain in the group
    private fun checkToCancelWithSummary(notificationId: Int): Boolean {
        // Looks the target up among active notifications; if it isn't shown, false is returned and
        // the caller cancels by tag as usual.
        val allNotifications = getMailPlusNotifications()
        val targetNotification: StatusBarNotification = allNotifications.find {
            it.id == notificationId
        } ?: return false
        val sameGroupNotifications = allNotifications.filter {
            it.groupKey == targetNotification.groupKey
        }
        // Two members means the target plus one other, taken to be the summary, so removing the
        // target would leave a summary with no children.
        if (sameGroupNotifications.size == 2) {
            val groupKey = targetNotification.notification.group
            // Reverses getGroupKey: a group of prefix + "42" yields account id "42", which
            // rebuilds the same summary id.
            val dsAccountId = groupKey.removePrefix(groupKeyPrefix)
            cancelSummary(dsAccountId)
            return true
        }
        return false
    }

    private fun cancelSummary(dsAccountId: String) {
        val notificationId = getSummaryNotificationId(dsAccountId)
        getNotificationManager()?.cancel(notificationId)
    }

    /**
     * Base behaviour clears only the account's summary; overriding types can also cancel their own
     * per-account notifications.
     */
    open fun cancelNotifications(dsAccountId: String) {
        cancelSummary(dsAccountId)
    }

    /**
     * Deterministic for a given prefix and account, so posting, existence checks and cancellation
     * all land on the same id.
     */
    private fun getSummaryNotificationId(dsAccountId: String): Int {
        return HashCodeBuilder()
                .append(groupKeyPrefix)
                .append(dsAccountId)
                .build()
    }

    /**
     * Returns an empty string when no record hash is stored for the account or no history entry
     * matches it.
     */
    protected fun getAccountString(dsAccountId: String): String {
        return PushRecordHelper.getRecordHashToSwitch(dsAccountId, packageName)?.let {
            ShareHistoryManager.getInstance(context)
                    .getHistory(it)
                    ?.let { pack -> pack.account + GROUP_SUMMARY_DIVIDER + pack.userInputAddress }
                    ?: ""
        } ?: ""
    }

    protected fun getGroupKey(dsAccountId: String): String {
        return groupKeyPrefix + dsAccountId
    }

    /**
     * Returns only notifications this app currently shows; an unavailable manager yields an empty
     * array rather than null, so callers can iterate unconditionally.
     */
    fun getMailPlusNotifications(): Array<StatusBarNotification> {
        val notificationManager = getNotificationManager()
        val allNotifications: Array<StatusBarNotification>? = notificationManager?.activeNotifications
        return allNotifications ?: emptyArray()
    }

    private fun isNotificationExisted(notificationId: Int): Boolean {
        val allNotifications = getMailPlusNotifications()
        var notificationExists = false
        for (statusBar in allNotifications) {
            if (statusBar.id == notificationId) {
                notificationExists = true
                break
            }
        }
        return notificationExists
    }

    /**
     * Logs and returns null when the system service is missing or of another type; every caller
     * here uses safe calls, so that case turns posting and cancelling into no-ops.
     */
    protected fun getNotificationManager(): NotificationManager? {
        val notificationService = context.getSystemService(Context.NOTIFICATION_SERVICE)
        if (notificationService !is NotificationManager) {
            LogUtil.e(LOG_TAG, "notificationService is null or not NotificationManager: $notificationService")
        }
        return if (notificationService is NotificationManager) {
            notificationService
        } else {
            null
        }
    }

    fun showErrorNotification(titleResId: Int, contentText: String, bundle: Bundle? = null) {
        // With a bundle, the subclass's intent is used; if that returns null, or no bundle is
        // given, the plain app launch intent is used.
        val launchIntent = bundle?.let {
            getLaunchPendingIntent(bundle)
        } ?: getLaunchPendingIntent()
        val builder = generateBuilderWithTheme()
                .setContentTitle(context.getString(titleResId))
                .setContentText(contentText)
                .setContentIntent(launchIntent)
                .setStyle(NotificationCompat.BigTextStyle().bigText(contentText))
                .setAutoCancel(true)
        // The current time cast to Int is added to the error base, so error notifications shown at
        // different moments normally get different ids and don't replace each other.
        val notificationId = NOTIFICATION_ID__ERROR_BASE + System.currentTimeMillis().toInt()
        SyLog.i("[$packageName push] showErrorNotification: $notificationId")
        notify(notificationId, builder)
    }

    fun showDownloadNotification(fileName: String, uri: Uri, mimeType: String) {
        val contentText = context.getReplacedString(R.string.download_complete, fileName)
        val builder = generateBuilderWithTheme()
                .setContentText(contentText)
                .setStyle(NotificationCompat.BigTextStyle().bigText(contentText))
                .setContentIntent(getDownloadedPendingIntent(uri, mimeType))
                .setAutoCancel(true)
        // Keyed on the file name, so downloading a file with the same name again replaces the
        // earlier notification instead of adding one.
        val notificationId = NOTIFICATION_ID__DOWNLOAD_BASE + fileName.hashCode()
        SyLog.i("[$packageName push] showDownloadNotification: $notificationId")
        notify(notificationId, builder)
    }


    protected abstract fun generateBuilderWithTheme(): NotificationCompat.Builder
    protected abstract fun generateChannelWithEffect(): NotificationChannel
    protected abstract fun getLaunchPendingIntent(bundle: Bundle): PendingIntent?

    protected fun getLaunchPendingIntent(): PendingIntent {
        val launchIntent = LaunchUtils.getLaunchIntent(context)
        // A single fixed request code, so with FLAG_UPDATE_CURRENT every plain launch shares and
        // refreshes one PendingIntent.
        return PendingIntent.getActivity(context, REQUEST_CODE__LAUNCH_BASE, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    private fun getDownloadedPendingIntent(uri: Uri, mimeType: String): PendingIntent {
        // The request code varies with the uri, so each downloaded file keeps its own
        // PendingIntent; the same uri again reuses and updates it.
        val requestCode = REQUEST_CODE__DOWNLOAD_BASE + uri.hashCode()
        val intent = IntentActionHelper.getIntentForOpen(uri, mimeType)
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * Base values that keep request codes and notification ids of different kinds apart; per-item
     * hashes or times are added to some of them, while the negative ids are fixed single slots.
     */
    companion object {
        private const val LOG_TAG = "BaseNotificationDisplayManager"
        private const val GROUP_SUMMARY_DIVIDER = " | "

        const val REQUEST_CODE__LAUNCH_BASE = 1073741825
        const val REQUEST_CODE__CANCEL_BASE = 1879048192

        const val REQUEST_CODE__NEW_MAIL_BASE = 268435457
        const val REQUEST_CODE__MESSAGE_SET_READ_BASE = 536870912
        const val REQUEST_CODE__MESSAGE_ARCHIVE_BASE = 1073741824
        const val REQUEST_CODE__MESSAGE_DELETE_BASE = 805306368
        const val REQUEST_CODE__CALENDAR_EVENT_BASE = 536870913
        const val REQUEST_CODE__DOWNLOAD_BASE = 805306369

        const val NOTIFICATION_ID__NEW_MAIL_BASE = 268435456

        const val NOTIFICATION_ID__RAW_DATA = -1

        const val NOTIFICATION_ID__UPDATING = -2

        const val NOTIFICATION_ID__ERROR_BASE = 1073741824

        const val NOTIFICATION_ID__DOWNLOAD_BASE = 805306368

        const val NOTIFICATION_ID__CALENDAR_BASE = 536870912
    }
}
