/*
 * Posts, updates and cancels the app's notifications: one per new mail, a group summary per
 * account, undo banners, raw-data, error, download and updating notices. Every notification goes
 * through generateBuilderWithTheme, which ties it to the single channel created in init, and is
 * posted through the lazily looked-up NotificationManager. New-mail, summary and undo
 * notifications share a group key built from the account id, so they stack together. Notification
 * ids and PendingIntent request codes are built from fixed bases in the companion plus a hash,
 * keeping different kinds apart and letting the same mail or file map to the same id.
 */
package com.zalvono.dsmail.model.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.RemoteViews

import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.zalvono.dsmail.LaunchUtils
import com.zalvono.dsmail.R
import com.zalvono.dsmail.ext.getReplacedString
import com.zalvono.dsmail.model.data.newmail.NewMailInfo
import com.zalvono.dsmail.model.push.PushRecordHelper
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.receivers.NotificationEventReceiver
import com.zalvono.dsmail.services.NotificationActionService
import com.zalvono.dsmail.util.IntentActionHelper
import com.zalvono.sylibx.gdprhelper.GDPRHelper
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager

import org.apache.commons.lang3.builder.HashCodeBuilder

class NotificationDisplayManager(private val mContext: Context) {

    private val mNotificationEventReceiver = NotificationEventReceiver()

    /**
     * The constructor registers the clear-new-mail receiver and creates the channel, so every
     * instance does both; getInstance keeps this to one instance.
     */
    init {
        val notificationFilter = IntentFilter("com.zalvono.dsmail.ACTION_CLEAR_NEW_MAIL")
        mContext.registerReceiver(mNotificationEventReceiver, notificationFilter)
        createNotificationChannel()
    }

    private fun createNotificationChannel() {
        val notificationChannel = createChannelWithEffect()
        notificationManager?.createNotificationChannel(notificationChannel)
    }

    /**
     * Vibration and lights are enabled on the channel. Once a channel exists, Android keeps its
     * user-visible settings, so later changes here do not reach devices where it was already
     * created.
     */
    private fun createChannelWithEffect(): NotificationChannel {
        val channelName: String = mContext.getString(R.string.app_name)
        val audioAttributes: AudioAttributes = AudioAttributes
            .Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()
        return NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT).apply {
            enableVibration(true)
            enableLights(true)
            setSound(null, audioAttributes)
        }
    }

    fun showNotificationForUndo(notificationId: Int, notification: Notification) {
        notify(notificationId, notification)
    }

    /**
     * Show notification for a new mail.
     *
     * @return notificationId and notification object.
     */
    fun showNotification(
        newMailInfo: NewMailInfo,
        dsAccountId: String
    ): Pair<Int, Notification> {
        // The one span colours only the first subject.length characters, which is the subject
        // alone both in the collapsed text and in the subject-plus-preview big text.
        val accentColor = ForegroundColorSpan(Color.BLACK)

        val accountString = getAccountString(dsAccountId)
        val subject = newMailInfo.subject
        val name = newMailInfo.from.name

        val subjectSpannable = SpannableStringBuilder(subject).apply {
            setSpan(accentColor, 0, subject.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
        val contentText = "$subject\n${newMailInfo.bodyPreview}"
        val bigTextSpannable = SpannableStringBuilder()
            .append(contentText)
            .apply {
                setSpan(accentColor, 0, subject.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            }

        val bigTextStyle = NotificationCompat.BigTextStyle()
            .setBigContentTitle(name)
            .bigText(bigTextSpannable)

        // The id depends only on the account and message id, so posting the same mail again
        // replaces its earlier notification instead of adding one. Int addition wraps on overflow,
        // so the sum can fall outside the base's range.
        val compositeId = HashCodeBuilder().append(dsAccountId).append(newMailInfo.getMessageId()).build()
        val notificationId = NOTIFICATION_ID__NEW_MAIL_BASE + compositeId
        // Every mail of one account shares this group key with that account's summary and undo
        // notifications.
        val groupId = "$GROUP_KEY_MAIL$dsAccountId"
        val builder = generateBuilderWithTheme()
            .setGroup(groupId)
            .setStyle(bigTextStyle)
            .setContentTitle(name)
            .setContentText(subjectSpannable)
            .setSubText(accountString)
            .setContentIntent(getPendingIntent(newMailInfo, dsAccountId))
            .setDeleteIntent(getDeleteIntent(notificationId))
            .setAutoCancel(true)
        // Action buttons are added only after the rest of the builder is set up, and only when
        // addAction's checks pass.
        addAction(builder, newMailInfo, notificationId, dsAccountId)

        // The id is returned with the built notification so the caller can later replace it with
        // an undo view or cancel it.
        return notificationId to notify(notificationId, builder)
    }

    private fun addAction(builder: NotificationCompat.Builder, newMailInfo: NewMailInfo, notificationId: Int, dsAccountId: String) {
        // Each guard returns early, so the three buttons appear only for the current account, on a
        // server that supports applying actions to the same RFC message, and after GDPR agreement;
        // otherwise the mail notification has no buttons.
        if (!PushRecordHelper.isCurrentAccount(dsAccountId)) {
            return
        }
        if (!MailPlusServerInfoManager.isSupportApplyToSameRfc) {
            return
        }
        if (!GDPRHelper.getAgreementInfo(mContext).isAgreed) {
            return
        }
        // Buttons are added in this order, Archive, Delete, SetRead, which is the order they are
        // shown.
        NotificationAction.Archive.bindTo(mContext, builder, newMailInfo, notificationId, dsAccountId)
        NotificationAction.Delete.bindTo(mContext, builder, newMailInfo, notificationId, dsAccountId)
        NotificationAction.SetRead.bindTo(mContext, builder, newMailInfo, notificationId, dsAccountId)
    }

    fun showSummaryNotification(
        dsAccountId: String
    ) {
        val accountString = getAccountString(dsAccountId)
        val inboxStyle = NotificationCompat.InboxStyle()
            .setSummaryText(accountString)
        // The summary id is the hash of the account id with no base added, so cancelSummary, which
        // derives it the same way, finds the same notification.
        val summaryNotificationId = getSummaryNotificationId(dsAccountId)
        val groupId = "$GROUP_KEY_MAIL$dsAccountId"
        val builder = generateBuilderWithTheme()
            .setGroup(groupId)
            .setGroupSummary(true)
            .setStyle(inboxStyle)

        notify(summaryNotificationId, builder)
    }

    /**
     * Returns "account | address" from the switch history when the account has a record hash and a
     * history entry; if either lookup yields null, the result is the empty string.
     */
    private fun getAccountString(dsAccountId: String): String {
        return PushRecordHelper.getRecordHashToSwitch(dsAccountId)?.let {
            ShareHistoryManager.getInstance(mContext).getHistory(it)
        }?.let {
            "${it.account}$GROUP_SUMMARY_DIVIDER${it.userInputAddress}"
        }.orEmpty()
    }

    private fun getSummaryNotificationId(dsAccountId: String): Int {
        return HashCodeBuilder().append(dsAccountId).build()
    }

    /**
     * Reuses the mail's notification id, so the undo view replaces the mail notification in place.
     */
    fun showUndo(
        notificationId: Int,
        dsAccountId: String,
        actionString: String
    ) {
        val deleteIntent = getCancelIntent(notificationId)

        val undoView = RemoteViews(mContext.packageName, R.layout.notification_undo)
        undoView.setTextViewText(R.id.description, actionString)
        // Both the button and the whole layout send the same cancel PendingIntent, so a tap
        // anywhere on the banner triggers it.
        undoView.setOnClickPendingIntent(R.id.undo_button, deleteIntent)
        undoView.setOnClickPendingIntent(R.id.undo_layout, deleteIntent)

        val groupId = "$GROUP_KEY_MAIL$dsAccountId"
        val notification = generateBuilderWithTheme()
            .setGroup(groupId)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setCustomContentView(undoView)
            .setCustomBigContentView(undoView)
            .setOnlyAlertOnce(true)
            .build()
        notificationManager?.notify(notificationId, notification)
    }

    private fun getDeleteIntent(notificationId: Int): PendingIntent {
        val deleteIntent = Intent("com.zalvono.dsmail.ACTION_CLEAR_NEW_MAIL")
        deleteIntent.putExtra("notification_id", notificationId)
        // The notification id already contains the new-mail base, so the request code is twice the
        // base plus the hash: a hash of 5 gives id 268435461 and request code 536870917. Android
        // matches PendingIntents by request code and intent but not extras, so a distinct code
        // keeps FLAG_UPDATE_CURRENT from overwriting another notification's notification_id extra.
        return PendingIntent.getBroadcast(
            mContext,
            NOTIFICATION_ID__NEW_MAIL_BASE + notificationId,
            deleteIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun getCancelIntent(notificationId: Int): PendingIntent {
        val cancelIntent = NotificationActionService.getCancelIntent(mContext, notificationId)
        return PendingIntent.getService(
            mContext,
            REQUEST_CODE__CANCEL_BASE + notificationId,
            cancelIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Cancels only the account's summary and the shared raw-data notification; single mail
     * notifications are cancelled by id through cancelNotification.
     */
    fun cancelNotifications(
        dsAccountId: String
    ) {
        cancelSummary(dsAccountId)
        cancelRawDataNotification()
    }

    fun cancelNotification(notificationId: Int) {
        notificationManager?.cancel(notificationId)
    }

    fun cancelSummary(dsAccountId: String) {
        val summaryNotificationId = getSummaryNotificationId(dsAccountId)
        notificationManager?.cancel(summaryNotificationId)
    }

    private fun cancelRawDataNotification() {
        notificationManager?.cancel(NOTIFICATION_ID__RAW_DATA)
    }

    /**
     * Always uses the fixed id -1, so a new raw-data message replaces the previous one.
     */
    fun showRawDataNotification(content: String) {
        val builder = generateBuilderWithTheme()
            .setContentTitle(mContext.getString(R.string.app_name))
            .setContentText(content)
            .setContentIntent(launchPendingIntent)
            .setAutoCancel(true)

        notify(NOTIFICATION_ID__RAW_DATA, builder)
    }

    /**
     * Builds without posting; the caller decides the id and how to show it.
     */
    fun getUpdatingNotification(): Notification {
        return generateBuilderWithTheme()
            .setContentTitle(mContext.getString(R.string.update_indicator_status_updating))
            .setAutoCancel(true)
            .build()
    }

    fun showErrorNotification(@StringRes titleResId: Int, contentText: String, mailboxId: Int? = null) {
        // Truncating the millisecond clock to Int and adding the base gives most calls a fresh id,
        // so error notifications pile up instead of replacing each other.
        val notificationId = NOTIFICATION_ID__ERROR_BASE + System.currentTimeMillis().toInt()
        // With a mailbox the tap opens that mailbox; without one it falls back to the shared
        // launch intent.
        val pendingIntent = if (mailboxId != null) getPendingIntent(mailboxId) else launchPendingIntent
        val builder = generateBuilderWithTheme()
            .setContentTitle(mContext.getString(titleResId))
            .setContentText(contentText)
            .setContentIntent(pendingIntent)
            .setStyle(NotificationCompat.BigTextStyle().bigText(contentText))
            .setAutoCancel(true)
            .build()

        notify(notificationId, builder)
    }

    fun showDownloadNotification(fileName: String, uri: Uri, mimeType: String) {
        val contentText = mContext.getReplacedString(R.string.download_complete, arrayOf(fileName))
        val builder = generateBuilderWithTheme()
            .setContentText(contentText)
            .setStyle(NotificationCompat.BigTextStyle().bigText(contentText))
            .setContentIntent(getDownloadedPendingIntent(uri, mimeType))
            .setAutoCancel(true)
        // The id comes from the file name, so downloading a file with the same name replaces the
        // earlier notice.
        notificationManager?.notify(fileName.hashCode() + NOTIFICATION_ID__DOWNLOAD_BASE, builder.build())
    }

    private fun generateBuilderWithTheme(): NotificationCompat.Builder {
        return NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.notification_icon)
            .setColor(ContextCompat.getColor(mContext, R.color.theme_color))
    }

    /**
     * Looked up on each access; it is null if the system service is missing or not a
     * NotificationManager, and then every post and cancel in this class silently does nothing.
     */
    private val notificationManager: NotificationManager?
        get() = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

    private fun notify(notificationId: Int, notification: Notification) {
        notificationManager?.notify(notificationId, notification)
    }

    /**
     * Builds, posts and returns the notification so callers such as showNotification can hand it
     * on.
     */
    private fun notify(notificationId: Int, builder: NotificationCompat.Builder): Notification {
        val notification = builder.build()
        notify(notificationId, notification)
        return notification
    }

    /**
     * The single fixed request code makes every plain launch share one PendingIntent, which
     * FLAG_UPDATE_CURRENT refreshes with the latest launch intent.
     */
    private val launchPendingIntent: PendingIntent
        get() {
            val intent = LaunchUtils.getLaunchIntent(mContext)
            return PendingIntent.getActivity(
                mContext,
                REQUEST_CODE__LAUNCH_BASE,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

    private fun getPendingIntent(mailbox: Int): PendingIntent {
        val intent = LaunchUtils.getLaunchIntent(mContext, mailbox)

        return PendingIntent.getActivity(
            mContext,
            REQUEST_CODE__LAUNCH_BASE + mailbox,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun getPendingIntent(newMailInfo: NewMailInfo, dsAccountId: String): PendingIntent {
        // Same hash as the notification id in showNotification, but the base is one higher, so the
        // request code equals that notification id plus one; for a hash of 5 the id is 268435461
        // and the request code 268435462.
        val compositeId = HashCodeBuilder().append(dsAccountId).append(newMailInfo.getMessageId()).toHashCode()
        val requestCode = REQUEST_CODE__NEW_MAIL_BASE + compositeId
        val intent = LaunchUtils.getLaunchIntent(mContext, newMailInfo, dsAccountId)

        return PendingIntent.getActivity(
            mContext,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun getDownloadedPendingIntent(uri: Uri, mimeType: String): PendingIntent {
        // Request codes follow the URI hash, so each downloaded file keeps its own open intent.
        val requestCode = REQUEST_CODE__DOWNLOAD_BASE + uri.hashCode()
        val intent = IntentActionHelper.getIntentForOpen(uri, mimeType)

        return PendingIntent.getActivity(
            mContext,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Each action carries the key passed to NotificationActionService, the base for its request
     * code and the label resource.
     */
    enum class NotificationAction(
        private val key: String,
        private val requestCodeBase: Int,
        @StringRes
        private val stringRes: Int
    ) {
        SetRead("ACTION__MESSAGE_SET_READ", REQUEST_CODE__MESSAGE_SET_READ_BASE, R.string.action_read),
        Delete("ACTION__MESSAGE_DELETE", REQUEST_CODE__MESSAGE_DELETE_BASE, R.string.action_delete),
        Archive("ACTION__MESSAGE_ARCHIVE", REQUEST_CODE__MESSAGE_ARCHIVE_BASE, R.string.action_archive)
        ;

        fun bindTo(
            context: Context,
            builder: NotificationCompat.Builder,
            newMailInfo: NewMailInfo,
            notificationId: Int,
            dsAccountId: String
        ) {
            // The request code is the action's base plus the message id converted to Int, so the
            // three buttons of one mail get different codes, and each action gets a separate code
            // per message.
            val intent = PendingIntent.getService(
                context,
                requestCodeBase + newMailInfo.getMessageId().toInt(),
                NotificationActionService.getActionIntent(context, newMailInfo.getMessageId(), notificationId, dsAccountId, key),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // Icon 0 means the button has no icon; only the label is shown.
            builder.addAction(
                0,
                context.getString(stringRes),
                intent
            )
        }
    }

    companion object {
        /**
         * Bases in decimal: 1 shl 28 is 268435456, 1 shl 29 is 536870912, 3 shl 28 is 805306368;
         * the download and error id ranges start at these points above the new-mail base.
         */
        const val NOTIFICATION_ID__NEW_MAIL_BASE = 1 shl 28
        const val NOTIFICATION_ID__DOWNLOAD_BASE = 1 shl 29
        const val NOTIFICATION_ID__ERROR_BASE = 3 shl 28
        /**
         * Fixed negative ids sit below all the positive bases used for the other kinds.
         */
        private const val NOTIFICATION_ID__RAW_DATA = -1
        const val NOTIFICATION_ID__UPDATING = -2

        private const val REQUEST_CODE__NEW_MAIL_BASE = NOTIFICATION_ID__NEW_MAIL_BASE + 1
        private const val REQUEST_CODE__DOWNLOAD_BASE = NOTIFICATION_ID__DOWNLOAD_BASE + 1
        private const val REQUEST_CODE__LAUNCH_BASE = NOTIFICATION_ID__ERROR_BASE + 1
        /**
         * 7 shl 28 is 1879048192; the cancel codes used by showUndo start here.
         */
        private const val REQUEST_CODE__CANCEL_BASE = 7 shl 28

        /**
         * These action bases reuse the download and error bases, and the archive base is 1 shl 30,
         * which is 1073741824.
         */
        private val REQUEST_CODE__MESSAGE_SET_READ_BASE = NOTIFICATION_ID__DOWNLOAD_BASE
        private val REQUEST_CODE__MESSAGE_DELETE_BASE = NOTIFICATION_ID__ERROR_BASE
        private val REQUEST_CODE__MESSAGE_ARCHIVE_BASE = 1 shl 30

        private const val GROUP_KEY_MAIL = "com.zalvono.dsmail.group"
        private const val GROUP_SUMMARY_DIVIDER = " | "

        /**
         * Channel id shared by every builder in this class and exposed for code that builds its
         * own notifications.
         */
        const val NOTIFICATION_CHANNEL_ID = "MailPlusNewMailNotification"

        @Volatile
        private var sInstance: NotificationDisplayManager? = null

        /**
         * One shared manager, built on the application context on the first call. Its receiver is
         * registered and the channel created only once.
         */
        fun getInstance(context: Context): NotificationDisplayManager {
            // Double-checked locking: the volatile field is read once without locking, and the
            // second check inside synchronized stops two threads from both building an instance.
            // Passing the application context keeps the singleton from holding on to an activity.
            return sInstance ?: synchronized(this) {
                sInstance ?: NotificationDisplayManager(context.applicationContext).also { sInstance = it }
            }
        }
    }
}
