package com.zalvono.dsmail.util

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.zalvono.dsmail.model.calendar.notify.CalendarAlarmHelper
import com.zalvono.dsmail.model.notification.CalNotificationDisplayManager
import io.reactivex.Completable

/**
 * Runtime permissions and the notification / exact-alarm settings the app depends on.
 * Requests that need an answer go through the calling activity's result registry.
 */
object PermissionUtilities {

    private const val LOG_TAG = "PermissionUtilities"
    private const val REQUEST_KEY = "PermissionUtilities.request."
    private var requestCount = 0

    @JvmStatic
    fun isPermissionGranted(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Completes once the request is answered; onGranted runs before that only if reading contacts
     * is allowed.
     */
    @JvmStatic
    fun requestReadContactsPerm(activity: Activity, onGranted: Runnable): Completable {
        return Completable.create { emitter ->
            requestPermissions(activity, arrayOf(Manifest.permission.READ_CONTACTS)) { granted ->
                if (granted) {
                    onGranted.run()
                }
                emitter.onComplete()
            }
        }
    }

    /**
     * Asks for read access to photos and videos (external storage before Android 13), then runs
     * onFinished whatever the answer: pickers work without it, only with less access.
     */
    @JvmStatic
    fun requestMediaPermission(activity: Activity?, onFinished: Runnable) {
        activity ?: return
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        requestPermissions(activity, permissions) { onFinished.run() }
    }

    /**
     * Android 13+ needs the runtime permission before any notification shows.
     */
    @JvmStatic
    fun requestPostNotificationPermission(activity: Activity?) {
        activity ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS)) { }
        }
    }

    /**
     * Asks for the notification permission; when it is already granted but the given channel is
     * switched off, opens that channel's system settings instead.
     */
    @JvmStatic
    fun requestNotificationPermission(activity: Activity?, channelId: String) {
        activity ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            && !isPermissionGranted(activity, Manifest.permission.POST_NOTIFICATIONS)
        ) {
            requestPermissions(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS)) { }
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isChannelBlocked(activity, channelId)) {
            val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
                .putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
            startSettings(activity, intent)
        }
    }

    /**
     * Calendar reminders fire at exact times; Android 12+ lets the user withdraw that right. When
     * asked from setting a reminder, the request is made once until the system reports that the
     * permission state changed again.
     */
    @JvmStatic
    fun requestExactAlarmPermission(activity: Activity?, isOnSetNotify: Boolean) {
        activity ?: return
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        val alarmManager = activity.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        if (alarmManager.canScheduleExactAlarms()) return
        if (isOnSetNotify) {
            CalendarAlarmHelper.setNeedRequestExactAlarmOnSetNotify(false)
        }
        val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
            .setData(Uri.parse("package:" + activity.packageName))
        startSettings(activity, intent)
    }

    /**
     * The daily calendar summary needs both the calendar channel and exact alarms.
     */
    @JvmStatic
    fun requestPermissionForCalendarDailyNotify(activity: Activity?) {
        activity ?: return
        requestNotificationPermission(activity, CalNotificationDisplayManager.NOTIFICATION_CHANNEL_ID)
        if (CalendarAlarmHelper.needRequestExactAlarmOnSetNotify()) {
            requestExactAlarmPermission(activity, true)
        }
    }

    private fun isChannelBlocked(context: Context, channelId: String): Boolean {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) return true
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return false
        val channel = manager.getNotificationChannel(channelId) ?: return false
        return channel.importance == NotificationManager.IMPORTANCE_NONE
    }

    private fun startSettings(activity: Activity, intent: Intent) {
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            LogUtil.e(LOG_TAG, "startSettings failed: ${intent.action}", e)
        }
    }

    /**
     * Answers at once when everything is granted. Otherwise the system asks; on a ComponentActivity
     * the answer comes back through its result registry, elsewhere the request is only made and
     * counted as refused. No fragment is attached for it: a settings screen takes its title from
     * the last fragment attached to it.
     */
    private fun requestPermissions(activity: Activity, permissions: Array<String>, onResult: (Boolean) -> Unit) {
        if (permissions.all { isPermissionGranted(activity, it) }) {
            onResult(true)
            return
        }
        val registry = (activity as? ComponentActivity)?.activityResultRegistry
        if (registry == null) {
            ActivityCompat.requestPermissions(activity, permissions, 0)
            onResult(false)
            return
        }
        // Registered without a lifecycle, so it may be launched at any time; it unregisters itself
        // after the answer. If the activity is re-created meanwhile the callback is lost.
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = registry.register(REQUEST_KEY + (++requestCount), ActivityResultContracts.RequestMultiplePermissions()) { result ->
            launcher?.unregister()
            onResult(result.isNotEmpty() && result.values.all { it })
        }
        launcher.launch(permissions)
    }
}
