/*
 * Posts a single "download complete" notification in its own channel, with text built from string
 * resources and the app's label. The caller's intent is wrapped as a broadcast PendingIntent that
 * fires on tap. Nothing is posted when the user has turned notifications off.
 */
package com.zalvono.sylibx.inappupdate.common.helper

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.zalvono.sylibx.inappupdate.common.R
import java.text.MessageFormat

/**
 * The notification that the new apk has been downloaded; tapping it sends the given broadcast,
 * which starts the install.
 */
class InAppUpdateNotificationHelper {

    fun showNotificationForAppUpdateComplete(context: Context, intent: Intent) {
        val manager = NotificationManagerCompat.from(context)
        // Returning here also skips creating the channel, so an app with notifications blocked
        // gets neither a channel nor a notification.
        if (!manager.areNotificationsEnabled()) {
            return
        }
        // Creating a channel whose id already exists does not duplicate it, so running this before
        // every notification is harmless. Before Android 8 the compat call does nothing.
        manager.createNotificationChannel(
                NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                        .setName(context.getString(R.string.update))
                        .build())
        // With the fixed request code, FLAG_UPDATE_CURRENT gives a matching earlier pending
        // broadcast the extras of this intent. FLAG_IMMUTABLE stops other apps from filling in the
        // intent.
        val pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val appName = context.applicationInfo.loadLabel(context.packageManager).toString()
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(context.getString(R.string.update))
                .setContentText(MessageFormat.format(context.getString(R.string.download_complete), appName))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build()
        try {
            // Because the id is fixed, a second call replaces this notification instead of
            // stacking another.
            manager.notify(NOTIFICATION_ID, notification)
        } catch (e: SecurityException) {
            // The notification permission was taken back in the meantime.
        }
    }

    companion object {
        private const val CHANNEL_ID = "in_app_update"
        private const val NOTIFICATION_ID = 0x1A9
        private const val REQUEST_CODE = 0x1A9
    }
}
