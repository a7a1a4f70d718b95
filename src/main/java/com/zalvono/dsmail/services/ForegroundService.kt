/*
 * Runs as a short-lived foreground service. It shows the "updating" notification, starts the push
 * service if any push record exists, and then stops itself. onCreate must assign
 * notificationDisplayManager before the private startForeground reads its updatingNotification.
 * onStartCommand promotes the service again on every start.
 */
package com.zalvono.dsmail.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.zalvono.dsmail.model.notification.BaseNotificationDisplayManager
import com.zalvono.dsmail.model.notification.MailNotificationDisplayManager
import com.zalvono.dsmail.model.push.record.PushRecordHelper
import com.zalvono.sylibx.pushutil.common.PushUtil

class ForegroundService : Service() {

    lateinit var notificationDisplayManager: MailNotificationDisplayManager

    override fun onCreate() {
        super.onCreate()

        // This must come before startForeground(), which reads the lateinit field and would throw
        // if the field were unset.
        notificationDisplayManager = MailNotificationDisplayManager.getInstance(this)
        startForeground()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground()

        if (ACTION__START_PUSH == intent?.action) {
            checkToStartPushService()
        }
        // The service stops after a single pass whatever the action. START_NOT_STICKY keeps the
        // system from recreating it after it is killed.
        stopSelf()
        return START_NOT_STICKY
    }

    private fun checkToStartPushService() {
        // The push service starts only when at least one push record exists.
        if (PushRecordHelper.isWithAnyRecord()) {
            PushUtil.startPushService(applicationContext)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        // STOP_FOREGROUND_REMOVE also removes the updating notification.
        stopForeground(Service.STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    private fun startForeground() {
        startForeground(
            BaseNotificationDisplayManager.NOTIFICATION_ID__UPDATING,
            notificationDisplayManager.updatingNotification
        )
    }

    companion object {
        const val ACTION__START_PUSH = "ACTION__START_PUSH"
    }
}
