/*
 * Answers a REQUEST_ALL broadcast by sending this app's stored shared history as JSON in a
 * SEND_ALL broadcast aimed only at the requesting package.
 */
package com.zalvono.sylibx.switchaccount.share.internal.receiver

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.zalvono.sylibx.switchaccount.core.history.DistributeSyncStorage
import com.zalvono.sylibx.switchaccount.core.history.util.DataParser

class HistoryEventReceiver : AbstractHistoryEventReceiver() {

    override fun handleRequestAll(context: Context, senderPackageName: String) {
        if (TextUtils.isEmpty(senderPackageName)) {
            return
        }
        val storage = DistributeSyncStorage.getInstance(context)
        val shareHistoryDataList = storage.shareHistoryDataList

        // When getJsonString returns null, no reply is sent.
        DataParser.getJsonString(shareHistoryDataList)?.also {
            val response = Intent(ACTION_SEND_ALL)
            response.setPackage(senderPackageName)
            response.putExtra(KEY_HISTORY_ALL_RECORD, it)
            context.sendBroadcast(response, PERMISSION)
        }
    }
}
