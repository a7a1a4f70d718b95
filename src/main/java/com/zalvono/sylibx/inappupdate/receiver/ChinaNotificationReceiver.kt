/*
 * Listens for a custom completion broadcast and passes the downloaded file URL from its extra to
 * the update manager for installation.
 */
package com.zalvono.sylibx.inappupdate.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.zalvono.sylibx.inappupdate.InAppUpdateManager

/**
 * Receive China apk downloaded complete notification event.
 **/
class ChinaNotificationReceiver : BroadcastReceiver() {

    companion object{
        /**
         * Action string that senders must use exactly for this receiver to act.
         */
        const val ACTION_COMPLETE_UPDATE = "com.zalvono.sylibx.inappupdate.china.ACTION_COMPLETE_UPDATE"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null || TextUtils.isEmpty(intent.action)) return

        if (context != null && intent.action == ACTION_COMPLETE_UPDATE) {
            // If the "extra_file_url" extra is missing, handling stops silently.
            val fileUrl = intent.getStringExtra("extra_file_url") ?: return
            InAppUpdateManager.getInstance(context).installApk(fileUrl)
        }
    }
}
