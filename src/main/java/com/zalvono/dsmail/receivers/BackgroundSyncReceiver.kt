package com.zalvono.dsmail.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalvono.dsmail.model.runtime.StatusManager

/**
 * Target of BackgroundSyncManager's repeating alarm: each alarm asks for one background sync,
 * which BackgroundSyncManager runs on its own thread if syncing is possible then.
 */
class BackgroundSyncReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (ACTION_BACKGROUND_SYNC == intent?.action) {
            StatusManager.getBackgroundSyncManagerInstance().requestToSync()
        }
    }

    companion object {
        private const val ACTION_BACKGROUND_SYNC = "com.zalvono.dsmail.ACTION_BACKGROUND_SYNC"
    }
}
