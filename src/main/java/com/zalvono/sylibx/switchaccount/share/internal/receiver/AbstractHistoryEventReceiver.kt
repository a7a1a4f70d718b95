/*
 * Base BroadcastReceiver that decodes the history intents and passes them to the HistoryOperation
 * handlers that subclasses implement. The companion constants are the shared contract:
 * HistoryRecordShareImpl sends ADD_OR_UPDATE, DELETE_ONE and REQUEST_ALL with these keys, and a
 * REQUEST_ALL handler replies with SEND_ALL. onReceive drops a null context, a null intent or an
 * empty action. It reads the target-package list, parses each payload with DataParser and calls
 * the handler for the action. Intents whose payload parses to null, or whose action matches no
 * branch, are ignored.
 */
package com.zalvono.sylibx.switchaccount.share.internal.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.zalvono.sylibx.switchaccount.core.history.interfaces.HistoryOperation
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import com.zalvono.sylibx.switchaccount.core.history.model.ShareHistoryDataList
import com.zalvono.sylibx.switchaccount.core.history.util.DataParser
import com.zalvono.sylibx.switchaccount.core.manager.CookieManager

abstract class AbstractHistoryEventReceiver : BroadcastReceiver(), HistoryOperation {


    companion object {
        private const val TAG = "AbstractHistoryEventReceiver"
        /**
         * Passed to sendBroadcast so only receivers holding it get these intents;
         * HistoryRecordShareImpl also checks that each target package has it granted.
         */
        const val PERMISSION: String =
            "com.zalvono.PERMISSION_ACCESS_SHARE_HISTORY_DATA"

        const val ACTION_ADD_OR_UPDATE: String =
            "com.zalvono.switchaccount.ADD_OR_UPDATE"

        const val KEY_HISTORY_RECORD: String =
            "com.zalvono.switchaccount.HISTORY_RECORD"

        const val ACTION_DELETE_ONE: String =
            "com.zalvono.switchaccount.DELETE_ONE"

        const val ACTION_REQUEST_ALL: String =
            "com.zalvono.switchaccount.REQUEST_ALL"

        /**
         * Package that asked for all history; handleRequestAll replies to it alone.
         */
        const val KEY_SOURCE_PACKAGE: String =
            "com.zalvono.switchaccount.SYNO_APP"

        /**
         * Every package already reached by an event, given to the add and delete handlers as
         * receiverFilter.
         */
        const val KEY_TARGET_PACKAGES: String =
            "com.zalvono.switchaccount.TARGET_PACKAGE"

        /**
         * Reply to ACTION_REQUEST_ALL whose payload, under KEY_HISTORY_ALL_RECORD, is a
         * ShareHistoryDataList in JSON.
         */
        const val ACTION_SEND_ALL: String =
            "com.zalvono.switchaccount.SEND_ALL"

        const val KEY_HISTORY_ALL_RECORD: String =
            "com.zalvono.switchaccount.ALL_RECORD"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null || TextUtils.isEmpty(intent.action))
            return
        val action = intent.action
        action?.let {
            Log.d(TAG, action)
        }
        // Null when the sender attached no list, as with the REQUEST_ALL intents built in
        // HistoryRecordShareImpl; handlers get it unchanged.
        val receiverFilter = intent.getStringArrayListExtra(KEY_TARGET_PACKAGES)

        when (intent.action) {
            ACTION_ADD_OR_UPDATE -> {
                DataParser.parseData(
                    intent,
                    KEY_HISTORY_RECORD,
                    HistoryRecord::class.java
                )
                    ?.let { record ->
                        handleAddOrUpdate(
                            context,
                            record,
                            receiverFilter
                        )
                    }
            }

            ACTION_DELETE_ONE -> {
                DataParser.parseData(
                    intent,
                    KEY_HISTORY_RECORD,
                    HistoryRecord::class.java
                )
                    ?.let { record ->
                        val cookie = CookieManager.getInstance(context)
                            .getCookieData(record)
                        // A stored cookie for the record's account selects
                        // handleDeleteOneWithConnection; without one,
                        // handleDeleteOneWithoutConnection runs.
                        if (cookie != null) {
                            handleDeleteOneWithConnection(
                                context,
                                record,
                                receiverFilter
                            )
                        } else {
                            handleDeleteOneWithoutConnection(
                                context,
                                record,
                                receiverFilter
                            )
                        }
                    }
            }

            ACTION_REQUEST_ALL -> {
                // Without a source package there is no one to reply to, so the request is skipped.
                intent.getStringExtra(KEY_SOURCE_PACKAGE)?.let { fromPackageName ->
                    handleRequestAll(
                        context,
                        fromPackageName
                    )
                }
            }

            // The full list sent back in answer to REQUEST_ALL is parsed as a ShareHistoryDataList
            // before handleSendAll runs.
            ACTION_SEND_ALL -> {
                DataParser.parseData(
                    intent,
                    KEY_HISTORY_ALL_RECORD,
                    ShareHistoryDataList::class.java
                )
                    ?.let { shareHistoryDataList ->
                        handleSendAll(
                            context,
                            shareHistoryDataList
                        )
                    }
            }
        }
    }
}
