package com.zalvono.sylibx.syhttp3.relay

import android.content.Intent
import android.util.Log
import androidx.core.app.SynoSafeJobIntentService
import com.zalvono.sylib.syhttp3.relay.RelayRecordKey
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil
import java.io.IOException

/**
 * Runs when the network changes: resolves the app's QuickConnect ID again and reports whether its
 * address changed or could not be found. Only an ID that already has a record is checked.
 */
abstract class RelayService : SynoSafeJobIntentService() {

    /**
     * The key of the server the app is connected to, or null when there is none.
     */
    abstract fun getRelayRecordKey(): RelayRecordKey?

    abstract fun onConnectivityChanged(recordKey: RelayRecordKey, oldRecord: RelayRecord, newRecord: RelayRecord)

    open fun onConnectFail(ioe: IOException, recordKey: RelayRecordKey, record: RelayRecord) {
        Log.w(TAG, "Relay update failed for $recordKey: ${ioe.message}")
    }

    override fun onHandleWork(intent: Intent) {
        val recordKey = getRelayRecordKey() ?: return
        if (!RelayUtil.isQuickConnectId(recordKey.serverId)) return
        val oldRecord = RelayUtil.getRelayRecord(recordKey) ?: return

        try {
            val newRecord = RelayUtil.resolveRelayRecord(recordKey)
            if (newRecord.realURL?.toString() != oldRecord.realURL?.toString()) {
                onConnectivityChanged(recordKey, oldRecord, newRecord)
            }
        } catch (e: IOException) {
            onConnectFail(e, recordKey, oldRecord)
        }
    }

    companion object {
        private const val TAG = "RelayService"
    }
}
