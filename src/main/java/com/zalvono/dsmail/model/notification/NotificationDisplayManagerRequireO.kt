/*
 * Shows per-message new-mail notifications on a channel created at construction and groups each
 * account's messages under a per-account summary notification. For each new mail the summary is
 * built first, and only while the account has nothing tracked yet; then a big-text notification
 * follows whose id is hashed from account and message id. That same id keys the delete intent, the
 * action intents and an entry in the companion-level notificationMap. The map records which
 * account owns each notification, and removal paths use it to decide when the summary can be
 * cancelled. showUndo swaps a notification for an undo layout under the same id, and
 * showNotificationForUndo puts the stored original back.
 */
package com.zalvono.dsmail.model.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_INCLUSIVE_INCLUSIVE
import android.text.style.ForegroundColorSpan
import android.widget.RemoteViews

import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationCompat.BigTextStyle
import androidx.core.app.NotificationCompat.Builder
import androidx.core.app.NotificationCompat.InboxStyle

import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.data.newmail.NewMailInfo
import com.zalvono.dsmail.model.push.PushRecordHelper
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.services.NotificationActionService
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.sylibx.gdprhelper.GDPRHelper
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager

import java.util.HashMap

import org.apache.commons.lang3.builder.HashCodeBuilder

class NotificationDisplayManagerRequireO(private val mContext: Context) : NotificationDisplayManager(mContext) {

    init {
        createNotificationChannel()
    }

    private fun createNotificationChannel() {
        val channel = createChannelWithEffect()
        getNotificationManager()?.createNotificationChannel(channel)
    }

    /**
     * The channel uses default importance, turns vibration and lights on, and passes a null sound
     * so that it plays no sound.
     */
    private fun createChannelWithEffect(): NotificationChannel =
        NotificationChannel(
            "MailPlusNewMailNotification",
            mContext.getString(R.string.app_name),
            NotificationManager.IMPORTANCE_DEFAULT,
        ).apply {
            enableVibration(true)
            enableLights(true)
            setSound(null, null)
        }

    override fun handleOnForeground() {
        // Only the current account's notifications are removed; when there is no current account
        // id, nothing happens.
        PushRecordHelper.getCurrentDsAccountId()?.let {
            removeNotifications(it)
        }
    }

    override fun handleToAddNewMail(newMailInfo: NewMailInfo, unreadCount: Int, dsAccountId: String) {
        // The summary goes first, while the new message is not yet in notificationMap, so only the
        // first mail of an account with nothing tracked builds a summary.
        showSummaryNotification(dsAccountId)
        showNotification(newMailInfo, dsAccountId)
    }

    /**
     * Reposts the stored original under the same id, replacing the undo layout that showUndo put
     * there. If the map has no entry, for example after clearData, it only logs an error.
     */
    fun showNotificationForUndo(notificationId: Int) {
        val notificationData = getNotificationData(notificationId)

        if (notificationData != null) {
            notify(notificationId, notificationData.notification)
        } else {
            LogUtil.e(TAG, "notificationData is null.")
        }
    }

    private fun showNotification(newMailInfo: NewMailInfo, dsAccountId: String) {
        val foregroundColorSpan = ForegroundColorSpan(Color.BLACK)

        val accountString = getAccountString(dsAccountId)
        val messageSubjectString = newMailInfo.subject
        val fromString = newMailInfo.from.name
        val subText = SpannableStringBuilder(messageSubjectString).apply {
            setSpan(foregroundColorSpan, 0, messageSubjectString.length, SPAN_INCLUSIVE_INCLUSIVE)
        }
        // The text reads as the subject, a newline, then the body preview. The span covers only
        // the subject, so with subject "Hi" the black span is 0..2 and the preview keeps the
        // default colour.
        val bigText = SpannableStringBuilder()
            .append("$messageSubjectString\n${newMailInfo.bodyPreview}")
            .apply {
                setSpan(foregroundColorSpan, 0, messageSubjectString.length, SPAN_INCLUSIVE_INCLUSIVE)
            }

        val notificationStyle = BigTextStyle()
            .setBigContentTitle(fromString)
            .bigText(bigText)

        // Notification id derived from account and message, offset into its own range
        val requestCodeForPendingIntent = HashCodeBuilder()
            .append(dsAccountId)
            .append(newMailInfo.messageId)
            .build() + 0x10000000

        // The per-account group key matches the one on the summary, which places this notification
        // under it.
        val builder = NotificationCompat.Builder(mContext, "MailPlusNewMailNotification")
            .setGroup(GROUP_KEY_MAIL + dsAccountId)
            .setSmallIcon(R.drawable.notification_icon)
            .setStyle(notificationStyle)
            .setContentTitle(fromString)
            .setContentText(subText)
            .setSubText(accountString)
            .setContentIntent(getPendingIntent(newMailInfo, dsAccountId))
            .setDeleteIntent(getDeleteIntent(requestCodeForPendingIntent))
            .setAutoCancel(true)

        // Actions must be added before notify builds the notification, or they would not appear on
        // it.
        addAction(builder, newMailInfo, requestCodeForPendingIntent, dsAccountId)

        val notification = notify(requestCodeForPendingIntent, builder)
        // The map is shared by every instance through the companion object, so each access
        // synchronizes on it. The key is the same id used for cancel, undo and the delete
        // broadcast.
        synchronized(notificationMap) {
            notificationMap[requestCodeForPendingIntent] = NotificationData(notification, dsAccountId)
        }
    }

    private fun addAction(builder: Builder, newMailInfo: NewMailInfo, notificationId: Int, dsAccountId: String) {
        // Buttons are added only for the current account, when the server supports
        // isSupportApplyToSameRfc and the GDPR agreement is accepted. If any check fails, the
        // notification is posted without actions.
        if (!PushRecordHelper.isCurrentAccount(dsAccountId)) return
        if (!MailPlusServerInfoManager.isSupportApplyToSameRfc) return
        if (!GDPRHelper.getAgreementInfo(mContext).isAgreed) return

        // Actions are appended in call order, so the buttons read Archive, Delete, Read.
        NotificationAction.Archive.bindTo(mContext, builder, newMailInfo, notificationId, dsAccountId)
        NotificationAction.Delete.bindTo(mContext, builder, newMailInfo, notificationId, dsAccountId)
        NotificationAction.SetRead.bindTo(mContext, builder, newMailInfo, notificationId, dsAccountId)
    }

    private fun showSummaryNotification(dsAccountId: String) {
        // Any tracked notification for this account means a summary was already built, since the
        // summary id depends on the account alone.
        if (containsNotification(dsAccountId)) return

        val accountString = getAccountString(dsAccountId)
        val inboxStyle = InboxStyle()
            .setSummaryText(accountString)

        val builder =
            NotificationCompat.Builder(mContext, "MailPlusNewMailNotification")
                .setGroup(GROUP_KEY_MAIL + dsAccountId)
                .setGroupSummary(true)
                .setSmallIcon(R.drawable.notification_icon)
                .setStyle(inboxStyle)
        val summaryNotificationId = getSummaryNotificationId(dsAccountId)
        notify(summaryNotificationId, builder)
    }

    private fun getAccountString(dsAccountId: String): String {
        // With a history entry whose account is A and whose address is B, this gives "A | B". A
        // missing record hash or history entry gives an empty string.
        return PushRecordHelper.getRecordHashToSwitch(dsAccountId)?.let {
            ShareHistoryManager.getInstance(mContext).getHistory(it)
        }?.run {
            account + GROUP_SUMMARY_DIVIDER + userInputAddress
        }.orEmpty()
    }

    /**
     * Hashes only the account id, so each account has one summary id, unlike message ids, which
     * add the message id and a 0x10000000 offset.
     */
    private fun getSummaryNotificationId(dsAccountId: String): Int = HashCodeBuilder()
        .append(dsAccountId)
        .build()

    /**
     * The undo layout is posted under the mail notification's id, so it replaces that notification
     * in place. The map entry is left holding the original for showNotificationForUndo. Both the
     * button and the whole layout fire the cancel intent, and setOnlyAlertOnce keeps an update
     * from alerting again.
     */
    fun showUndo(notificationId: Int, dsAccountId: String, actionString: String) {
        val customView = RemoteViews(mContext.packageName, R.layout.notification_undo)
        val pendingIntent = getCancelIntent(notificationId)
        customView.apply {
            setTextViewText(R.id.description, actionString)
            setOnClickPendingIntent(R.id.undo_button, pendingIntent)
            setOnClickPendingIntent(R.id.undo_layout, pendingIntent)
        }
        val builder = NotificationCompat.Builder(mContext, "MailPlusNewMailNotification")
            .setGroup(GROUP_KEY_MAIL + dsAccountId)
            .setSmallIcon(R.drawable.notification_icon)
            .setContent(customView)
            .setOnlyAlertOnce(true)

        val notification = builder.build()
        getNotificationManager()?.notify(notificationId, notification)
    }

    private fun getDeleteIntent(notificationId: Int): PendingIntent {
        val deleteIntent = Intent("com.zalvono.dsmail.ACTION_CLEAR_NEW_MAIL")
        deleteIntent.putExtra("notification_id", notificationId)
        // The request code is the notification id plus 0x10000000. FLAG_UPDATE_CURRENT makes a
        // matching existing PendingIntent take the new "notification_id" extra.
        return PendingIntent.getBroadcast(mContext, 0x10000000 + notificationId, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun getCancelIntent(notificationId: Int): PendingIntent {
        val cancelIntent = NotificationActionService.getCancelIntent(mContext, notificationId)
        // The request code is the id offset by REQUEST_CODE__CANCEL_BASE. FLAG_UPDATE_CURRENT
        // refreshes the extras of a matching earlier intent.
        return PendingIntent.getService(mContext, REQUEST_CODE__CANCEL_BASE + notificationId, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    override fun removeNotifications(dsAccountId: String) {
        // This cancels the account's summary, drops every map entry for the account, and then
        // calls removeRawDataNotification.
        removeSummary(dsAccountId)
        clearData(dsAccountId)
        removeRawDataNotification()
    }

    override fun removeNotification(notificationId: Int) {
        // The notification is always cancelled. The entry is looked up first so its account is
        // known; only tracked ids lead to a map removal and a check on whether the account's
        // summary must go.
        getNotificationManager()?.cancel(notificationId)
        val notificationData = getNotificationData(notificationId)
        if (notificationData != null) {
            clearData(notificationId)
            removeSummaryIfNecessary(notificationData.dsAccountId)
        }
    }

    private fun removeSummaryIfNecessary(dsAccountId: String) {
        // The summary is cancelled only once the account has no notifications left in the map.
        if (!containsNotification(dsAccountId)) {
            removeSummary(dsAccountId)
        }
    }

    private fun removeSummary(dsAccountId: String) {
        val summaryNotificationId = getSummaryNotificationId(dsAccountId)
        getNotificationManager()?.cancel(summaryNotificationId)
    }

    private fun clearData(dsAccountId: String) {
        // getNotificationIds returns keys of a filtered copy, so removing entries from
        // notificationMap while iterating does not touch the set being walked.
        getNotificationIds(dsAccountId).forEach {
            clearData(it)
        }
    }

    override fun clearData(notificationId: Int) {
        synchronized(notificationMap) {
            notificationMap.remove(notificationId)
        }
    }

    override fun clearData() {
        synchronized(notificationMap) {
            notificationMap.clear()
        }
    }

    /**
     * Each action carries the key passed to NotificationActionService, a request-code base kept
     * apart from the other actions, and its button label.
     */
    enum class NotificationAction(
        private val key: String,
        private val requestCodeBase: Int,
        @param:StringRes private val stringRes: Int,
    ) {
        SetRead("ACTION__MESSAGE_SET_READ", REQUEST_CODE__MESSAGE_SET_READ_BASE, R.string.action_read),
        Delete("ACTION__MESSAGE_DELETE", REQUEST_CODE__MESSAGE_DELETE_BASE, R.string.action_delete),
        Archive("ACTION__MESSAGE_ARCHIVE", REQUEST_CODE__MESSAGE_ARCHIVE_BASE, R.string.action_archive);

        fun bindTo(
            context: Context,
            builder: Builder,
            newMailInfo: NewMailInfo,
            notificationId: Int,
            dsAccountId: String,
        ) {
            // Request code = base + low 32 bits of messageId in wrapping Int arithmetic. For
            // example, SetRead with messageId 5 gives 0x20000005, while Delete for the same
            // message gives 0x30000005.
            val pendingIntent = PendingIntent.getService(
                /* context = */ context,
                /* requestCode = */ requestCodeBase + newMailInfo.messageId.toInt(),
                /* intent = */ NotificationActionService.getActionIntent(context, newMailInfo.messageId, notificationId, dsAccountId, key),
                /* flags = */ PendingIntent.FLAG_UPDATE_CURRENT,
            )
            // Icon 0 means the button has no icon, only the label.
            builder.addAction(0, context.getString(stringRes), pendingIntent)
        }
    }

    /**
     * Pairs the built notification with its owning account, so undo can repost it and removal can
     * find the account's summary.
     */
    class NotificationData(val notification: Notification, val dsAccountId: String)

    companion object {
        private val TAG = NotificationDisplayManagerRequireO::class.java.simpleName

        private const val REQUEST_CODE__MESSAGE_SET_READ_BASE = 0x20000000
        private const val REQUEST_CODE__MESSAGE_DELETE_BASE = 0x30000000
        private const val REQUEST_CODE__MESSAGE_ARCHIVE_BASE = 0x40000000
        private const val REQUEST_CODE__CANCEL_BASE = 0x70000000

        private const val GROUP_KEY_MAIL = "com.zalvono.dsmail.group"
        private const val GROUP_SUMMARY_DIVIDER = " | "

        /**
         * Keyed by the per-message notification id; every read and write synchronizes on this map.
         */
        private val notificationMap: MutableMap<Int, NotificationData> = HashMap()

        private fun getNotificationData(notificationId: Int): NotificationData? {
            synchronized(notificationMap) {
                return notificationMap[notificationId]
            }
        }

        private fun getNotificationIds(dsAccountId: String): Set<Int> {
            synchronized(notificationMap) {
                // filter builds a new map, so the returned key set stays valid after the lock is
                // released.
                return notificationMap.filter { it.value.dsAccountId == dsAccountId }.keys
            }
        }

        private fun containsNotification(dsAccountId: String?): Boolean {
            synchronized(notificationMap) {
                // False for an empty map. It is also false for null, because every stored
                // dsAccountId is non-null.
                return notificationMap.values.any { it.dsAccountId == dsAccountId }
            }
        }
    }
}
