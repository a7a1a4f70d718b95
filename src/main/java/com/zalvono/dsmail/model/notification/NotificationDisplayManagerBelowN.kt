/*
 * Keeps an in-memory list of new mails, newest first, and the latest unread count, and rebuilds
 * one notification each time a mail is added. With several mails it shows an inbox-style list of
 * at most ten senders and subjects. With one mail it shows that mail's sender, subject and preview
 * as big text. Dismissing the notification broadcasts a clear-new-mail action, which the receiver
 * registered at construction listens for. Code that reads or writes the list synchronizes on the
 * list itself, and buildNotification adds light, vibration, sound and screen wake-up according to
 * preferences.
 */
package com.zalvono.dsmail.model.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.PowerManager
import android.support.v4.app.NotificationCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.data.newmail.NewMailInfo
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.receivers.NotificationEventReceiver
import java.util.Locale

/**
 * If device's ver below N, use the notification's delete intent to trigger clear new mail
 */
open class NotificationDisplayManagerBelowN(private val mContext: Context) : NotificationDisplayManager(mContext) {

    /**
     * Taken from the latest event as is and shown as content info, capped at 999.
     */
    private var mUnreadCount: Int = 0
    private val mNewMailList = ArrayList<NewMailInfo>()
    private val mNotificationEventReceiver = NotificationEventReceiver()

    /**
     * Uses the same action string as deleteIntent, so dismissing the notification delivers its
     * broadcast to this receiver.
     */
    init {
        val intentFilter = IntentFilter("com.zalvono.dsmail.ACTION_CLEAR_NEW_MAIL")
        mContext.registerReceiver(mNotificationEventReceiver, intentFilter)
    }

    override fun clearData() {
        synchronized(mNewMailList) {
            mNewMailList.clear()
        }
        mUnreadCount = 0
    }

    private fun addNewMail(newMailInfo: NewMailInfo, unreadCount: Int) {
        synchronized(mNewMailList) {
            // Inserting at index 0 makes the newest mail the first inbox line and the one
            // firstMail returns.
            mNewMailList.add(0, newMailInfo)
        }
        // Replaced rather than incremented, because the event already carries the total.
        mUnreadCount = unreadCount
    }

    override fun handleToAddNewMail(newMailInfo: NewMailInfo, unreadCount: Int) {
        addNewMail(newMailInfo, unreadCount)
        showNotification()
    }

    private fun showNotification() {
        // Read without the lock; the single-mail branch reads the list again under the lock and
        // returns if it has emptied in the meantime.
        val mailCount = mNewMailList.size
        if (mailCount <= 0) {
            return
        }

        val mainEmailAddress = StatusManager.getAccountManagerInstance().mainEmail.address
        val blackColorSpan = ForegroundColorSpan(Color.BLACK)

        val largeTitle: String
        val smallTitle: CharSequence
        val summary: CharSequence?
        val style: NotificationCompat.Style

        if (mailCount > 1) {
            // Copied under the lock so the loop below can run without holding it.
            val tempMailList = ArrayList<NewMailInfo>()
            synchronized(mNewMailList) {
                // This is min(size, 10); with 14 mails the ten newest get lines while the title
                // still says 14.
                val end = mNewMailList.size.takeIf { it <= COUNT_DESC_MAX } ?: COUNT_DESC_MAX
                tempMailList.addAll(
                        mNewMailList.subList(
                                fromIndex = 0,
                                toIndex = end
                        )
                )
            }

            largeTitle = mContext.getString(R.string.num_new_mail, mailCount)
            smallTitle = SpannableStringBuilder(mainEmailAddress)
            summary = null

            val inboxStyle = NotificationCompat.InboxStyle()
                    .setBigContentTitle(largeTitle)
                    .setSummaryText(mainEmailAddress)
            for (info in tempMailList) {
                val senderText = info.from.name
                val lineText = "$senderText ${info.subject}"

                val builder = SpannableStringBuilder().append(lineText)
                // Only the sender name is black; for "Ann Hello", the span covers "Ann".
                builder.setSpan(blackColorSpan, 0, senderText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

                inboxStyle.addLine(builder)
            }
            style = inboxStyle

        } else {
            val newMail = synchronized(mNewMailList) { mNewMailList.firstOrNull() } ?: return
            val titleText = newMail.subject
            largeTitle = newMail.from.name
            smallTitle = SpannableStringBuilder(titleText)
            smallTitle.setSpan(blackColorSpan, 0, titleText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

            val summaryText = newMail.subject + "\n" + newMail.bodyPreview
            val builder = SpannableStringBuilder().append(summaryText)
            // The span covers the subject, which is the first line of summaryText.
            builder.setSpan(blackColorSpan, 0, titleText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            summary = mainEmailAddress

            val bigTextStyle = NotificationCompat.BigTextStyle()
                    .setBigContentTitle(largeTitle)
                    .bigText(builder)
                    .setSummaryText(summary)
            style = bigTextStyle
        }

        // With mUnreadCount 1200, this shows "> 999". Locale.ENGLISH keeps
        // ASCII digits on any device locale.
        val countInfo = if (mUnreadCount > COUNT_INFO_MAX) "> %d" else "%d"
        val number = String.format(Locale.ENGLISH, countInfo, mUnreadCount.coerceAtMost(COUNT_INFO_MAX))
        val firstMail = firstMail
        val builder = NotificationCompat.Builder(mContext, "MailPlusNewMailNotification")
                .setSmallIcon(R.drawable.notification_icon)
                .setStyle(style)
                .setContentTitle(largeTitle)
                .setContentText(smallTitle)
                .setSubText(summary)
                .setContentIntent(getPendingIntent(firstMail))
                .setDeleteIntent(deleteIntent)
                .setContentInfo(number)
                .setAutoCancel(true)
        // Each call uses this same id, which is also the request code of deleteIntent.
        notify(268435456, builder)
    }

    private val firstMail: NewMailInfo?
        get() {
            return synchronized(mNewMailList) { mNewMailList.firstOrNull() }
        }

    /**
     * With FLAG_UPDATE_CURRENT, each access reuses the PendingIntent for this request code and
     * updates it with the new intent.
     */
    private val deleteIntent: PendingIntent
        get() {
            val intent = Intent("com.zalvono.dsmail.ACTION_CLEAR_NEW_MAIL")
            return PendingIntent.getBroadcast(mContext,
                    268435456, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

    /**
     * Lights go on the builder before build(); vibration and sound are ORed into the built
     * notification's defaults, so any defaults already set are kept.
     */
    override fun buildNotification(builder: NotificationCompat.Builder): Notification {
        if (mPreferenceHelper.notificationLight) {
            val args = 4
            builder.setLights(args, NOTIFICATION_METHOD__LED_ON_MS, NOTIFICATION_METHOD__LED_OFF_MS)
        }

        val notification = builder.build()

        if (mPreferenceHelper.notificationVibration) {
            notification.defaults = notification.defaults or Notification.DEFAULT_VIBRATE
        }

        if (mPreferenceHelper.notificationSound) {
            notification.defaults = notification.defaults or Notification.DEFAULT_SOUND
        }

        if (mPreferenceHelper.notificationScreen) {
            setUpScreenOn()
        }

        return notification
    }

    /**
     * The wake lock is taken only while the screen is not interactive, and the timed acquire
     * releases it after five seconds without an explicit release.
     */
    private fun setUpScreenOn() {
        val powerManager = mContext.getSystemService(Context.POWER_SERVICE) as? PowerManager
        powerManager?.let {
            if (!it.isInteractive) {
                val flags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK or
                        PowerManager.FULL_WAKE_LOCK or
                        PowerManager.ACQUIRE_CAUSES_WAKEUP
                val wakeLock = it.newWakeLock(flags, "MailPlus:WakeLock")
                wakeLock.acquire(NOTIFICATION_METHOD__WAKE_UP_TIME_OUT)
            }
        }
    }

    /**
     * LED blinks 500 ms on and 2000 ms off; the unread count is capped at 999 and the inbox list
     * at 10 lines.
     */
    companion object {

        private const val NOTIFICATION_METHOD__LED_ON_MS = 500
        private const val NOTIFICATION_METHOD__LED_OFF_MS = 2000
        private const val NOTIFICATION_METHOD__WAKE_UP_TIME_OUT = 5 * 1000L

        private const val COUNT_INFO_MAX = 999
        private const val COUNT_DESC_MAX = 10
    }
}
