package com.zalvono.sylib.utilities.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import com.zalvono.sylib.utilities.R

/**
 * Handling for particular device models.
 */
object SpecificDeviceUtil {

    private const val PREF_NAME = "specific_device_util"
    private const val KEY_VIVO_PUSH_NOTIFY_SHOWN = "vivo_push_notify_shown"

    @JvmStatic
    fun isNexus10(): Boolean = "Nexus 10" == Build.MODEL

    /**
     * vivo phones turn the notifications of a newly installed app off. There, once, while the
     * app's notifications are off, the user is asked to turn them on in the system settings.
     */
    @JvmStatic
    fun checkVivoAndShowPushNotify(activity: Activity) {
        if (!"vivo".equals(Build.MANUFACTURER, ignoreCase = true)) {
            return
        }
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            return
        }
        val preferences = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        if (preferences.getBoolean(KEY_VIVO_PUSH_NOTIFY_SHOWN, false)) {
            return
        }
        preferences.edit().putBoolean(KEY_VIVO_PUSH_NOTIFY_SHOWN, true).apply()
        AlertDialog.Builder(activity)
                .setMessage(R.string.util_str_vivo_turn_on_notification)
                .setPositiveButton(R.string.str_open_setting) { _, _ ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.packageName, null))
                    activity.startActivity(intent)
                }
                .setNegativeButton(R.string.str_cancel, null)
                .show()
    }
}
