package com.zalvono.dsmail.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.SynoSafeJobIntentService
import com.zalvono.dsmail.JobId
import com.zalvono.dsmail.services.ConnectivityService

/**
 * Registered at runtime by App for the relay-update broadcast that App sends on each return to the
 * foreground: the QuickConnect address is resolved again by ConnectivityService, under the same
 * job id that App's network callback uses.
 */
class ConnectivityReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) {
            return
        }
        if (ACTION_UPDATE_RELAY == intent.action) {
            SynoSafeJobIntentService.enqueueWork(context, ConnectivityService::class.java, JOB_ID, intent)
        }
    }

    companion object {
        private const val ACTION_UPDATE_RELAY = "com.zalvono.sylib.syhttp3.UPDATE_RELAY"

        /**
         * ConnectivityService is always enqueued with this id.
         */
        private const val JOB_ID = JobId.CONNECTIVITY_JOB_ID
    }
}
