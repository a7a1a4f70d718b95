/*
 * Builds and posts the app's mail notifications on one channel: a notification per new message
 * with optional archive, delete and read buttons, an undo view, a plain-text notification and an
 * "updating" notification. Notification IDs and request codes are hashes of the account id and
 * message id plus fixed bases, so the same mail in the same account always maps to the same
 * notification slot. Action buttons and the undo view send service intents to
 * NotificationActionService that carry the notification id. showUndo reposts under a given id and
 * tag, so it replaces the mail notification posted with the same pair.
 */
package com.zalvono.dsmail.model.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Color
import android.media.AudioAttributes
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.RemoteViews
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.zalvono.dsmail.LaunchUtils
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.data.newmail.NavigationMailInfo
import com.zalvono.dsmail.model.push.record.PushRecordHelper
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.services.NotificationActionService
import com.zalvono.sylibx.applog.core.SyLog
import com.zalvono.sylibx.gdprhelper.GDPRHelper
import org.apache.commons.lang3.builder.HashCodeBuilder

class MailNotificationDisplayManager(context: Context) : BaseNotificationDisplayManager(context, NotificationType.MAIL) {
    companion object {
        const val NOTIFICATION_CHANNEL_ID = "MailPlusNewMailNotification"

        fun getInstance(context: Context): MailNotificationDisplayManager {
            // Returns a new instance on every call, not a shared one.
            return MailNotificationDisplayManager(context)
        }
    }

    override fun generateChannelWithEffect(): NotificationChannel {
        val appName = context.getString(R.string.app_name)
        val audioAttributes = AudioAttributes.Builder().apply {
            setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            setUsage(AudioAttributes.USAGE_NOTIFICATION)
        }.build()
        return NotificationChannel(
            NOTIFICATION_CHANNEL_ID,
            appName,
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            enableVibration(true)
            enableLights(true)
            // A null sound URI makes the channel silent; vibration and lights still alert.
            setSound(null, audioAttributes)
        }
    }

    fun showNotificationForUndo(notificationId: Int, notification: Notification, tag: String) {
        SyLog.i("[push] showNotificationForUndo: $notificationId")
        notify(notificationId, notification, tag)
    }

    fun showNotification(navigationMailInfo: NavigationMailInfo, dsAccountId: String, tag: String) {
        // Runs before the per-message notification is built and posted.
        checkToShowSummaryNotification(dsAccountId)

        val foregroundColorSpan = ForegroundColorSpan(Color.BLACK)
        val email = getAccountString(dsAccountId)
        val title = navigationMailInfo.subject
        val from = navigationMailInfo.from.name

        val spannableTitle = SpannableStringBuilder(title)
        // Covers the whole subject so the collapsed text is drawn in black.
        spannableTitle.setSpan(foregroundColorSpan, 0, title.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        val text = title + "\n" + navigationMailInfo.bodyPreview
        val spannableText = SpannableStringBuilder()
                .append(text)
        // The span stops at the subject length, so only the subject part of "subject\npreview" is
        // black. For example, with subject "Hi" the span covers 0..2 and the preview after the
        // newline keeps the default color.
        spannableText.setSpan(foregroundColorSpan, 0, title.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        val bigTextStyle = NotificationCompat.BigTextStyle()
                .setBigContentTitle(from)
                .bigText(spannableText)

        // The same account and message give the same id, so a repeated push updates the existing
        // notification instead of adding one. Int addition of the base wraps on overflow.
        val notificationId = HashCodeBuilder()
                .append(dsAccountId)
                .append(navigationMailInfo.messageId)
                .build() + NOTIFICATION_ID__NEW_MAIL_BASE
        val builder = generateBuilderWithTheme()
            .setGroup(getGroupKey(dsAccountId))
            .setStyle(bigTextStyle)
            .setContentTitle(from)
            .setContentText(spannableTitle)
            .setSubText(email)
            .setContentIntent(getPendingIntent(navigationMailInfo, dsAccountId))
            .setAutoCancel(true)

        // Buttons are added only when all checks in addAction pass; otherwise the notification
        // shows without actions.
        addAction(builder, navigationMailInfo, notificationId, tag, dsAccountId)

        SyLog.i("[push] showNotification: $notificationId")
        notify(notificationId, builder, tag)
    }

    private fun addAction(builder: NotificationCompat.Builder, navigationMailInfo: NavigationMailInfo, notificationId: Int, tag: String, dsAccountId: String) {
        // Any failing check returns early and leaves the builder unchanged.
        if (!PushRecordHelper.isCurrentAccount(dsAccountId)) return
        if (!MailPlusServerInfoManager.isSupportApplyToSameRfc) return
        if (!GDPRHelper.getAgreementInfo(context).isAgreed) return

        // addAction order sets the button order: Archive, then Delete, then Set read.
        NotificationAction.Archive.bindTo(context, builder, navigationMailInfo, notificationId, tag, dsAccountId)
        NotificationAction.Delete.bindTo(context, builder, navigationMailInfo, notificationId, tag, dsAccountId)
        NotificationAction.SetRead.bindTo(context, builder, navigationMailInfo, notificationId, tag, dsAccountId)
    }

    /**
     * Posts a custom view under the caller's id and tag. Tapping either the button or the whole
     * layout fires the same cancel intent for that id.
     */
    fun showUndo(notificationId: Int, tag: String, dsAccountId: String, actionString: String) {
        val cancelIntent = getCancelIntent(notificationId)

        val remoteViews = RemoteViews(context.packageName, R.layout.notification_undo)
        remoteViews.setTextViewText(R.id.description, actionString)
        remoteViews.setOnClickPendingIntent(R.id.undo_button, cancelIntent)
        remoteViews.setOnClickPendingIntent(R.id.undo_layout, cancelIntent)

        val builder = generateBuilderWithTheme()
                .setGroup(getGroupKey(dsAccountId))
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(remoteViews)
                .setCustomBigContentView(remoteViews)
                .setOnlyAlertOnce(true)
                .build()

        SyLog.i("[push] showUndo: $notificationId")
        notify(notificationId, builder, tag)
    }

    private fun getCancelIntent(notificationId: Int): PendingIntent {
        val intent = NotificationActionService.getCancelIntent(context, notificationId)
        // Offsetting by notificationId gives each notification its own cancel PendingIntent. With
        // FLAG_UPDATE_CURRENT, a matching one gets its extras replaced instead of keeping stale
        // ones.
        return PendingIntent.getService(
            context,
            REQUEST_CODE__CANCEL_BASE + notificationId, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    /**
     * The raw data notification uses a fixed id that is not tied to any account, so it is cleared
     * along with every account's notifications.
     */
    override fun cancelNotifications(dsAccountId: String) {
        super.cancelNotifications(dsAccountId)
        cancelRawDataNotification()
    }

    private fun cancelRawDataNotification() {
        getNotificationManager()?.cancel(NOTIFICATION_ID__RAW_DATA)
    }

    /**
     * Reuses the single raw data id, so a new call replaces the previous raw notification.
     */
    fun showRawDataNotification(content: String) {
        val builder = generateBuilderWithTheme()
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(content)
                .setContentIntent(getLaunchPendingIntent())
                .setAutoCancel(true)

        SyLog.i("[push] showRawDataNotification: -1")
        notify(NOTIFICATION_ID__RAW_DATA, builder)
    }

    /**
     * A new Notification is built on every read.
     */
    val updatingNotification: Notification
        get() {
            val builder = generateBuilderWithTheme()
                    .setContentTitle(context.getString(R.string.update_indicator_status_updating))
                    .setAutoCancel(true)

            return builder.build()
        }

    override fun generateBuilderWithTheme(): NotificationCompat.Builder {
        return NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.icn_status_mailplus)
            .setColor(ContextCompat.getColor(context, R.color.theme_color))
    }

    override fun getLaunchPendingIntent(bundle: Bundle): PendingIntent {
        // Different bundles usually get different request codes, so their PendingIntents do not
        // overwrite each other's extras.
        val requestCode = bundle.hashCode() + REQUEST_CODE__LAUNCH_BASE
        val intent = LaunchUtils.getLaunchMailIntent(context, bundle)
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun getPendingIntent(navigationMailInfo: NavigationMailInfo, dsAccountId: String): PendingIntent {
        // Same hash inputs as the notification id in showNotification, but with a different base.
        // Tapping the notification opens that message.
        val requestCode = HashCodeBuilder()
                .append(dsAccountId)
                .append(navigationMailInfo.messageId)
                .toHashCode() + REQUEST_CODE__NEW_MAIL_BASE
        val intent = LaunchUtils.getLaunchMailIntent(context, navigationMailInfo, dsAccountId)
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Each entry pairs the action key sent to NotificationActionService, a request-code base that
     * keeps the three actions' PendingIntents apart, and the button label.
     */
    enum class NotificationAction(private val key: String,
                                  private val requestCodeBase: Int,
                                  @StringRes private val stringRes: Int) {
        SetRead("ACTION__MESSAGE_SET_READ", REQUEST_CODE__MESSAGE_SET_READ_BASE, R.string.action_read),
        Delete("ACTION__MESSAGE_DELETE", REQUEST_CODE__MESSAGE_DELETE_BASE, R.string.action_delete),
        Archive("ACTION__MESSAGE_ARCHIVE", REQUEST_CODE__MESSAGE_ARCHIVE_BASE, R.string.action_archive);

        fun bindTo(context: Context, builder: NotificationCompat.Builder, navigationMailInfo: NavigationMailInfo, notificationId: Int, tag: String, dsAccountId: String) {
            // toInt keeps only the low 32 bits of the Long message id. For example, messageId 5
            // gives requestCodeBase + 5.
            val requestCode = requestCodeBase + navigationMailInfo.messageId.toInt()
            val intent = NotificationActionService.getActionIntent(context, navigationMailInfo.messageId, notificationId, tag, dsAccountId, key)
            val pendingIntent = PendingIntent.getService(context,
                requestCode, intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            // Icon 0 adds a text-only action.
            builder.addAction(0, context.getString(stringRes), pendingIntent)
        }
    }
}
