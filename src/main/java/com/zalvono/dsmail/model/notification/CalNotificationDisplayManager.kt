/*
 * Builds and posts calendar notifications on one high-importance channel for local alarms,
 * server-pushed alarms and notices, and a local daily digest. Each public entry first lets the
 * base class ensure the account's summary notification exists, then routes by the concrete info
 * type. Local content goes through the big-text helper with a one-line fallback, while remote
 * content is shown as the server gave it. Both paths offset the info's hash by
 * NOTIFICATION_ID__CALENDAR_BASE for the notification id and group by account. Tap targets are
 * activity PendingIntents whose request code is a hash plus REQUEST_CODE__CALENDAR_EVENT_BASE, so
 * a repeated hash reuses both slots.
 */
package com.zalvono.dsmail.model.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.zalvono.dsmail.LaunchUtils
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.calendar.notify.CalendarAlarmIdentifyInfo
import com.zalvono.dsmail.model.calendar.notify.CalendarDailyNotifyInfo
import com.zalvono.dsmail.model.calendar.notify.CalendarEventNonAlarmNotifyInfo
import com.zalvono.dsmail.model.calendar.notify.CalendarLocalAlarmInfo
import com.zalvono.dsmail.model.calendar.notify.CalendarNonEventNotifyInfo
import com.zalvono.dsmail.model.calendar.notify.CalendarRemoteAlarmInfo
import com.zalvono.dsmail.model.calendar.notify.CalendarRemoteNotifyInfo
import com.zalvono.sylibx.applog.core.SyLog

class CalNotificationDisplayManager(context: Context) : BaseNotificationDisplayManager(
    context, NotificationType.CALENDAR
) {

    /**
     * Supplies the channel that every builder here posts to through NOTIFICATION_CHANNEL_ID, with
     * high importance, vibration, lights and alarm-usage audio attributes.
     */
    override fun generateChannelWithEffect(): NotificationChannel {
        val name: CharSequence = context.getString(R.string.calendar_notification_title)
        val usage = AudioAttributes.USAGE_ALARM
        val importance = NotificationManager.IMPORTANCE_HIGH
        val audioAttributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(usage)
            .build()
        val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance).apply {
            enableVibration(true)
            enableLights(true)
            // A null URI gives the channel no sound, while it still carries the alarm usage and
            // sonification content type.
            setSound(null, audioAttributes)
        }
        return channel
    }

    /**
     * 显示日程闹钟
     */
    fun showAlarmNotification(calendarAlarmInfo: CalendarAlarmIdentifyInfo) {
        // 显示摘要
        checkToShowSummaryNotification(calendarAlarmInfo.dsAccountId.orEmpty())

        // Local alarms get the rich big-text layout and remote alarms the server's text; an info
        // of neither subtype only triggers the summary check.
        if (calendarAlarmInfo is CalendarLocalAlarmInfo) {
            SyLog.i("[calendar push] show local alarm: hashByEvent = ${calendarAlarmInfo.hashByEvent()}")
            showLocalNotification(calendarAlarmInfo)
        } else if (calendarAlarmInfo is CalendarRemoteAlarmInfo) {
            SyLog.i("[calendar push] show remote alarm: hashByEvent = ${calendarAlarmInfo.hashByEvent()}")
            showRemoteNotification(calendarAlarmInfo)
        }
    }

    /**
     * 显示日程通知
     */
    fun showNonAlarmNotification(notifyInfo: CalendarRemoteNotifyInfo) {
        // 显示摘要
        checkToShowSummaryNotification(notifyInfo.dsAccountId)

        // Non-alarm server notices always take the remote path, and getPendingIntent picks the tap
        // target by subtype.
        showRemoteNotification(notifyInfo)
    }

    /**
     * 显示日报
     */
    fun showDailyNotification(notifyInfo: CalendarDailyNotifyInfo) {
        // 显示摘要
        checkToShowSummaryNotification(notifyInfo.dsAccountId)

        showLocalNotification(notifyInfo)
    }

    /**
     * 客户端本地显示闹钟
     */
    private fun showLocalNotification(calendarAlarmInfo: CalendarLocalAlarmInfo) {
        val dsAccountId = calendarAlarmInfo.dsAccountId
        val title = calendarAlarmInfo.eventSummary
        // Time and location are each dropped when empty, so a missing location leaves no stray
        // separator.
        val time = calendarAlarmInfo.eventTimeInfo.getStringForAlarm()
        val location = calendarAlarmInfo.eventLocation
        val notificationTitle = "🗓️ ${context.getString(R.string.calendar_notification_title)}: $title"
        // joinToString defaults to ", ", so time "10:00" with location "Room A" gives "10:00, Room
        // A", and an empty location gives just "10:00".
        val singleLineContent = listOf(time, location).filter { it.isNotEmpty() }.joinToString()
        // The expanded view puts each present part on its own line, for example "10:00\nRoom A".
        val bigText = listOf(time, location).filter { it.isNotEmpty() }.joinToString(separator = "\n")
        showLocalNotification(
            dsAccountId,
            notificationTitle,
            bigText,
            singleLineContent,
            getAlarmPendingIntent(calendarAlarmInfo),
            calendarAlarmInfo.hashByEvent()
        )
    }

    /**
     * 客户端本地显示日报
     */
    private fun showLocalNotification(notifyInfo: CalendarDailyNotifyInfo) {
        val dsAccountId = notifyInfo.dsAccountId
        val briefs = notifyInfo.eventBriefs
        val hashForNotificationId = notifyInfo.hashForNotificationId

        val size = briefs.size
        // The string resource takes the brief count as a format argument.
        val notificationTitle = "🗓️ ${
            context.getString(
                R.string.calendar_summary_notification_title,
                size
            )
        }"
        // Each brief becomes its own bulleted line in the expanded text.
        val bigText = briefs.joinToString("\n") { "・$it" }
        // With 3 briefs the collapsed line is formatted from the first brief and 2, the count of
        // the rest. With one brief it is that brief alone.
        val singleLineContent = if (size > 1) {
            context.getString(R.string.first_and_n_more, briefs.first(), size - 1)
        } else {
            briefs.first()
        }

        showLocalNotification(
            accountId = dsAccountId,
            notificationTitle = notificationTitle,
            bigText = bigText,
            singleLineContent = singleLineContent,
            remoteIntent = getTodayPendingIntent(dsAccountId, hashForNotificationId),
            hashForNotificationId = hashForNotificationId
        )
    }

    /**
     * 服务端支持日程闹钟或通知
     */
    private fun showRemoteNotification(notifyInfo: CalendarRemoteNotifyInfo) {
        val dsAccountId = notifyInfo.dsAccountId
        // The account label goes into the sub-text so that notifications from several accounts can
        // be told apart.
        val accountString = getAccountString(dsAccountId)
        val notificationTitle = "🗓️ ${context.getString(R.string.calendar_notification_title)}"

        val notificationContent = notifyInfo.notificationContent

        // The base offset keeps calendar ids apart from other ranges, and an equal hash replaces
        // the earlier notification instead of adding one.
        val finalNotificationId = notifyInfo.hashForNotificationId + NOTIFICATION_ID__CALENDAR_BASE
        val builder = generateBuilderWithTheme()
            .setGroup(getGroupKey(dsAccountId))
            .setContentTitle(notificationTitle)
            .setContentText(notificationContent)
            .setSubText(accountString)
            .setContentIntent(getPendingIntent(notifyInfo))
            .setAutoCancel(true)
        SyLog.i("[calendar push] showRemoteNotification: notificationId = $finalNotificationId")
        notify(finalNotificationId, builder)
    }

    /**
     * Shared builder for both local paths. Callers supply the finished title, the expanded and
     * collapsed text, the tap intent and the raw hash.
     */
    private fun showLocalNotification(
        accountId: String,
        notificationTitle: String,
        bigText: String,
        singleLineContent: String,
        remoteIntent: PendingIntent,
        hashForNotificationId: Int
    ) {
        val accountString = getAccountString(accountId)

        // Inside apply, the parameter bigText shadows the style's method, so the call needs
        // this.bigText to reach the method.
        val bigTextStyle = NotificationCompat.BigTextStyle().apply<NotificationCompat.BigTextStyle> {
            setBigContentTitle(notificationTitle)
            this.bigText(bigText)
        }

        val finalNotificationId = hashForNotificationId + NOTIFICATION_ID__CALENDAR_BASE
        val builder = generateBuilderWithTheme()
            .setGroup(getGroupKey(accountId))
            .setStyle(bigTextStyle)
            .setContentTitle(notificationTitle)
            .setContentText(singleLineContent)
            .setSubText(accountString)
            .setContentIntent(remoteIntent)
            .setAutoCancel(true)
        SyLog.i("[calendar push] showLocalNotification: notificationId = $finalNotificationId")
        notify(finalNotificationId, builder)
    }

    /**
     * The small icon and accent colour are set here. Channel, group, text and intent are added by
     * each caller.
     */
    override fun generateBuilderWithTheme(): NotificationCompat.Builder {
        val builder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.icn_status_mailplus)
            .setColor(ContextCompat.getColor(context, R.color.theme_color))
        return builder
    }

    /**
     * The bundle is ignored, and the call goes to the no-argument overload.
     */
    override fun getLaunchPendingIntent(bundle: Bundle): PendingIntent {
        return getLaunchPendingIntent()
    }

    private fun getPendingIntent(notifyInfo: CalendarRemoteNotifyInfo): PendingIntent {
        // As an expression with no else, this when must cover every subtype, so adding a
        // CalendarRemoteNotifyInfo subtype requires a branch here.
        return when (notifyInfo) {
            is CalendarRemoteAlarmInfo -> getAlarmPendingIntent(notifyInfo)
            is CalendarEventNonAlarmNotifyInfo -> getEventPendingIntent(notifyInfo)
            is CalendarNonEventNotifyInfo -> getNonEventPendingIntent(notifyInfo)
        }
    }

    /**
     * Takes the shared alarm interface so local and remote alarms both key their intent by
     * hashByEvent.
     */
    private fun getAlarmPendingIntent(calendarAlarmInfo: CalendarAlarmIdentifyInfo): PendingIntent {
        val launchIntent = LaunchUtils.getLaunchCalendarIntent(context, calendarAlarmInfo)
        val hashForNotificationId = calendarAlarmInfo.hashByEvent()
        return getPendingIntent(launchIntent, hashForNotificationId)
    }

    private fun getEventPendingIntent(notifyInfo: CalendarEventNonAlarmNotifyInfo): PendingIntent {
        val launchIntent = LaunchUtils.getLaunchCalendarIntent(context, notifyInfo)
        val hashForNotificationId = notifyInfo.hashForNotificationId
        return getPendingIntent(launchIntent, hashForNotificationId)
    }

    private fun getNonEventPendingIntent(notifyInfo: CalendarNonEventNotifyInfo): PendingIntent {
        val launchIntent = LaunchUtils.getLaunchCalendarIntent(context, notifyInfo)
        val hashForNotificationId = notifyInfo.hashForNotificationId
        return getPendingIntent(launchIntent, hashForNotificationId)
    }

    private fun getTodayPendingIntent(accountId: String, hashForNotificationId: Int): PendingIntent {
        val launchIntent = LaunchUtils.getLaunchCalendarIntentForToday(context, accountId)
        return getPendingIntent(launchIntent, hashForNotificationId)
    }

    /**
     * The request code separates PendingIntents by hash. FLAG_UPDATE_CURRENT lets a repeated code
     * replace the stored extras, and FLAG_IMMUTABLE stops other apps from changing the intent.
     */
    private fun getPendingIntent(launchIntent: Intent, hashForNotificationId: Int): PendingIntent {
        return PendingIntent.getActivity(
            context,
            hashForNotificationId + REQUEST_CODE__CALENDAR_EVENT_BASE,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }


    companion object {
        /**
         * The channel and every builder must use this same id, or posts go to a channel that was
         * never created.
         */
        const val NOTIFICATION_CHANNEL_ID = "MailPlusCalendarNotification"

        /**
         * Creates a new manager on each call, with no cached instance.
         */
        fun getInstance(context: Context): CalNotificationDisplayManager {
            return CalNotificationDisplayManager(context)
        }
    }

}
