package com.zalvono.dsmail.model.notification

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.SparseArray
import android.widget.RemoteViews
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.data.newmail.NewMailInfo
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.services.NotificationActionService
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.sylibx.gdprhelper.GDPRHelper

/**
 * Per-mail notifications are kept in a static map keyed by notification id, so an undo can repost
 * the original notification.
 */
@RequiresApi(Build.VERSION_CODES.N)
open class NotificationDisplayManagerRequireN(private val mContext: Context) : NotificationDisplayManagerBelowN(mContext) {

    class NotificationData(val notification: Notification)

    override fun handleToAddNewMail(newMailInfo: NewMailInfo, unreadCount: Int) {
        showNotification(newMailInfo)
        /**
         * The summary is re-posted after every new mail so the group always has a summary while it
         * has children.
         */
        showSummaryNotification()
    }

    /**
     * Show the notification from record of NotificationData
     */
    fun showNotificationForUndo(notificationId: Int) {
        // This is null once clearData has run for the id, e.g. after the notification was removed.
        val notificationData = getNotificationData(notificationId)
        if (notificationData != null) {
            //show notification to notification tray
            notify(notificationId, notificationData.notification)
        } else {
            LogUtil.e(TAG, "notificationData is null.")
        }
    }

    /**
     * Show notification in notification tray, and put notification in static collection for undo feature.
     * @param newMailInfo a wrapper of unread emails
     */
    private fun showNotification(newMailInfo: NewMailInfo) {
        val colorSpan = ForegroundColorSpan(Color.BLACK)
        val userEmail = StatusManager.getAccountManagerInstance().mainEmail.address
        val mailSubject = newMailInfo.subject
        val mailSender = newMailInfo.from.name
        val spannableSubject = SpannableStringBuilder(mailSubject)
        // The colour covers the whole subject. SPAN_INCLUSIVE_INCLUSIVE makes it grow with text
        // typed at either edge.
        spannableSubject.setSpan(colorSpan, 0, mailSubject.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        val bigText = mailSubject + '\n' + newMailInfo.bodyPreview
        val spannableBigText = SpannableStringBuilder().append(bigText)
        // The subject comes first in bigText, so 0..subject.length colours only the subject line
        // and leaves the preview unstyled.
        spannableBigText.setSpan(colorSpan, 0, mailSubject.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        val bigTextStyle = NotificationCompat.BigTextStyle()
                .setBigContentTitle(mailSender)
                .bigText(spannableBigText)

        // The same id is used to post, to cancel and as the undo map key. For example, messageId 5
        // gives 0x10000005.
        val id = 0x10000000 + newMailInfo.messageId.toInt()

        //create notification base
        val builder = NotificationCompat.Builder(mContext, "MailPlusNewMailNotification")
                .setGroup(GROUP_KEY_MAIL)
                .setSmallIcon(R.drawable.notification_icon)
                .setStyle(bigTextStyle)
                .setContentTitle(mailSender)
                .setContentText(spannableSubject)
                .setSubText(userEmail)
                .setContentIntent(getPendingIntent(newMailInfo))    //Set a PendingIntent to be sent when the notification is selected
                .setDeleteIntent(getDeleteIntent(id))               //Set a PendingIntent to be sent when the notification is cleared
                .setAutoCancel(true)

        val mailPlusServerInfoManager = MailPlusServerInfoManager.getInstance()
        // The `== true` check treats a null manager as unsupported. Action buttons appear only
        // when the server supports the feature and GDPR is agreed.
        if (mailPlusServerInfoManager?.isSupportApplyToSameRfc == true && GDPRHelper.isGDPRAgreed(mContext)) {
            //Add notification action
            builder.addAction(0, mContext.getString(R.string.action_archive), getMsgArchiveIntent(newMailInfo, id))
            // Each action gets its own PendingIntent, with a request code unique per action and
            // message.
            builder.addAction(0, mContext.getString(R.string.action_delete), getMsgDeleteIntent(newMailInfo, id))
            builder.addAction(0, mContext.getString(R.string.action_read), getMsgSetReadIntent(newMailInfo, id))
        }

        //show notification to notification tray
        val notification = notify(id, builder)

        //store in static collection for undo feature
        synchronized(notificationMap) {
            // Stored under the posting id, so showNotificationForUndo can restore it after
            // showUndo has replaced it under that id.
            notificationMap.put(id, NotificationData(notification))
        }
    }

    /**
     * Show a summary notification
     */
    private fun showSummaryNotification() {
        val userEmail = StatusManager.getAccountManagerInstance().mainEmail.address
        val inboxStyle = NotificationCompat.InboxStyle().setSummaryText(userEmail)

        //create notification base for summary
        val builder = NotificationCompat.Builder(mContext, "MailPlusNewMailNotification")
                .setGroup(GROUP_KEY_MAIL)
                .setGroupSummary(true)
                .setSmallIcon(R.drawable.notification_icon)
                .setStyle(inboxStyle)

        //show notification to notification tray
        notify(NOTIFICATION_ID__SUMMARY, builder)
    }

    /**
     * Show a notification for undoing move, archive and delete mail.
     * @param notificationId id of the notification to replace
     * @param actionString description of notification action
     */
    fun showUndo(notificationId: Int, actionString: String) {
        val customView = RemoteViews(mContext.packageName, R.layout.notification_undo)
        val undoPendingIntent = getCancelIntent(notificationId)

        //set undo description
        customView.setTextViewText(R.id.description, actionString)

        //bind undo button to undoPendingIntent
        customView.setOnClickPendingIntent(R.id.undo_button, undoPendingIntent)
        // Tapping either the button or the whole layout triggers undo.
        customView.setOnClickPendingIntent(R.id.undo_layout, undoPendingIntent)

        //create a custom view notification
        val notification = NotificationCompat.Builder(mContext, "MailPlusNewMailNotification")
                .setGroup(GROUP_KEY_MAIL)
                .setSmallIcon(R.drawable.notification_icon)
                .setContent(customView)
                .setOnlyAlertOnce(true) //so notification will not alert again while shown
                .build()

        //show undo notification to notification tray
        val notificationManager = notificationManager
        // Posting under the mail's id replaces that mail notification in place instead of adding a
        // new one.
        notificationManager?.notify(notificationId, notification)
    }

    /**
     * PendingIntent broadcast when the new mail notification is cleared
     * @param id id of the cleared notification
     */
    private fun getDeleteIntent(id: Int): PendingIntent {
        val deleteIntent = Intent("com.zalvono.dsmail.ACTION_CLEAR_NEW_MAIL")
        deleteIntent.putExtra("notification_id", id)
        // The request code is derived from the notification id, so FLAG_UPDATE_CURRENT does not
        // overwrite another notification's extras. For example, id 0x10000005 gives 0x20000005.
        return PendingIntent.getBroadcast(mContext, 0x10000000 + id, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun getCancelIntent(id: Int): PendingIntent {
        val cancelIntent = NotificationActionService.getCancelIntent(mContext, id)
        return PendingIntent.getService(mContext, REQUEST_CODE__CANCEL_BASE + id, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun getMsgSetReadIntent(newMailInfo: NewMailInfo, id: Int): PendingIntent {
        // The base differs per action, so set-read, delete and archive intents for one message do
        // not replace each other's extras.
        val requestCode = REQUEST_CODE__MESSAGE_SET_READ_BASE + newMailInfo.messageId.toInt()
        val msgSetReadIntent = NotificationActionService.getMessageSetReadIntent(mContext, newMailInfo.messageId, id)
        return PendingIntent.getService(mContext, requestCode, msgSetReadIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun getMsgDeleteIntent(newMailInfo: NewMailInfo, id: Int): PendingIntent {
        val requestCode = REQUEST_CODE__MESSAGE_DELETE_BASE + newMailInfo.messageId.toInt()
        val msgDeleteIntent = NotificationActionService.getMessageDeleteIntent(mContext, newMailInfo.messageId, id)
        return PendingIntent.getService(mContext, requestCode, msgDeleteIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun getMsgArchiveIntent(newMailInfo: NewMailInfo, id: Int): PendingIntent {
        val requestCode = REQUEST_CODE__MESSAGE_ARCHIVE_BASE + newMailInfo.messageId.toInt()
        val msgArchiveIntent = NotificationActionService.getMessageArchiveIntent(mContext, newMailInfo.messageId, id)
        return PendingIntent.getService(mContext, requestCode, msgArchiveIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Cancel notification by id in notification tray, call removeSummaryIfNecessary() and clear its stored data
     */
    override fun removeNotification(notificationId: Int) {
        super.removeNotification(notificationId)
        // This runs after the cancel, so the count no longer includes the removed notification.
        removeSummaryIfNecessary()

        // Drops the undo record, so a later showNotificationForUndo for this id only logs an
        // error.
        clearData(notificationId)
    }

    private fun removeSummaryIfNecessary() {
        val notificationManager = notificationManager
        if (notificationManager != null) {
            val activeNotifications = notificationManager.activeNotifications
            // If only the summary remains it is cancelled, so an empty group summary is not left
            // in the tray.
            if (activeNotifications.size == 1) { // the single notification is summary
                notificationManager.cancel(NOTIFICATION_ID__SUMMARY)
            }
        }
    }

    override fun clearData(notificationId: Int) {
        // SparseArray is not thread-safe, so every access holds this lock.
        synchronized(notificationMap) {
            notificationMap.remove(notificationId)
        }
    }

    override fun clearData() {
        synchronized(notificationMap) {
            notificationMap.clear()
        }
    }

    companion object {

        private val TAG = NotificationDisplayManagerRequireN::class.java.simpleName
        /**
         * get NotificationData from static collection with id
         * @param id id of NotificationData
         * @return NotificationData. If id is not existed in collection, return null.
         */
        private fun getNotificationData(id: Int): NotificationData? {
            synchronized(notificationMap) {
                return notificationMap[id]
            }
        }

        /*
     * settings of notification id and group
     */
        private val GROUP_KEY_MAIL = "com.zalvono.dsmail.group"
        /**
         * The id is negative, so it stays apart from the per-mail ids, which start at 0x10000000
         * for non-negative message ids.
         */
        private val NOTIFICATION_ID__SUMMARY = -2

        private val REQUEST_CODE__CANCEL_BASE = 0x70000000
        private val REQUEST_CODE__MESSAGE_SET_READ_BASE = 0x20000000
        private val REQUEST_CODE__MESSAGE_DELETE_BASE = 0x30000000
        private val REQUEST_CODE__MESSAGE_ARCHIVE_BASE = 0x40000000

        /**
         * static collection for storing NotificationData, and the key value is the id of NotificationData.
         */
        private val notificationMap = SparseArray<NotificationData>()
    }

}
