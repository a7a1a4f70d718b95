/*
 * Broadcast receiver that decodes shared account-history intents and routes them to abstract
 * handlers. onReceive checks the action, reads the package-name or JSON extras named by the
 * companion keys, parses JSON with Gson into a HistoryRecord or ShareHistoryDataList, and calls
 * the matching handle method. Delete requests are split by whether CookieManager holds cookie data
 * for the record. Subclasses implement the five handlers, and HistoryEventListener declares one
 * callback per action for other code.
 */
package com.zalvono.sylibx.switchaccount.core.history.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import com.zalvono.sylibx.switchaccount.core.history.model.ShareHistoryDataList
import com.zalvono.sylibx.switchaccount.core.manager.CookieManager

abstract class AbstractHistoryEventReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Null inputs or a missing or empty action end handling before any extra is read.
        if (context == null || intent == null || TextUtils.isEmpty(intent.action)) {
            return
        }
        when (intent.action) {
            ACTION_REQUEST_ALL -> {
                // Without the package-name extra the request is dropped.
                val pkgName = intent.getStringExtra(KEY_SYNO_APP)
                pkgName?.let {
                    handleRequestAll(it)
                }
            }
            ACTION_SEND_ALL -> {
                val allHistoryStr = intent.getStringExtra(KEY_HISTORY_ALL_RECORD)
                allHistoryStr?.let {
                    try {
                        // Malformed JSON throws JsonSyntaxException, which is printed, and the
                        // handler is skipped.
                        handleSendAll(Gson().fromJson(allHistoryStr, ShareHistoryDataList::class.java))
                    } catch (e: JsonSyntaxException) {
                        e.printStackTrace()
                    }
                }
            }
            ACTION_ADD_OR_UPDATE -> {
                // Both the package name and the record JSON must be present; if either is missing
                // nothing happens.
                if (intent.getStringExtra(KEY_SYNO_APP) != null && intent.getStringExtra(KEY_HISTORY_RECORD) != null) {
                    val pkgName = intent.getStringExtra(KEY_SYNO_APP).toString()
                    try {
                        val historyRecord = Gson().fromJson(intent.getStringExtra(KEY_HISTORY_RECORD), HistoryRecord::class.java)
                        handleAddOrUpdate(historyRecord, pkgName)
                    } catch (e: JsonSyntaxException) {
                        e.printStackTrace()
                    }
                }
            }
            ACTION_DELETE_ONE -> {
                val hisRecordStr: String? = intent.getStringExtra(KEY_HISTORY_RECORD)
                hisRecordStr?.let {
                    try {
                        val hisRecord = Gson().fromJson(hisRecordStr, HistoryRecord::class.java)
                        // A record with stored cookie data goes to the with-connection handler,
                        // otherwise to the without-connection one.
                        if (CookieManager.getInstance(context).getCookieData(hisRecord) == null) {
                            handleDeleteOneWithoutConnection(hisRecord)
                        } else {
                            handleDeleteOneWithConnection(hisRecord)
                        }
                    } catch (e: JsonSyntaxException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Receives the package name from the KEY_SYNO_APP extra of an ACTION_REQUEST_ALL broadcast.
     */
    abstract fun handleRequestAll(appPkgName: String)

    abstract fun handleSendAll(shareHistoryDataList: ShareHistoryDataList)

    /**
     * Gets the parsed record plus the sender's package name.
     */
    abstract fun handleAddOrUpdate(record: HistoryRecord, appPkgName: String)

    abstract fun handleDeleteOneWithConnection(record: HistoryRecord)

    abstract fun handleDeleteOneWithoutConnection(record: HistoryRecord)

    /**
     * Delete has a single callback rather than the two handler variants, and add-or-update carries
     * no package name.
     */
    interface HistoryEventListener {
        fun onReceiveRequestAll(appPkgName: String)
        fun onReceiveSendAll(shareHistoryDataList: ShareHistoryDataList)
        fun onReceiveAddOrUpdate(record: HistoryRecord)
        fun onReceiveDeleteOne(record: HistoryRecord)
    }

    companion object {
        const val PERMISSION = "com.zalvono.PERMISSION_ACCESS_SHARE_HISTORY_DATA"

        const val ACTION_REQUEST_ALL = "com.zalvono.switchaccount.REQUEST_ALL"
        const val ACTION_SEND_ALL = "com.zalvono.switchaccount.SEND_ALL"
        const val ACTION_ADD_OR_UPDATE = "com.zalvono.switchaccount.ADD_OR_UPDATE"
        const val ACTION_DELETE_ONE = "com.zalvono.switchaccount.DELETE_ONE"

        /**
         * Extra keys: a package name, the JSON of a ShareHistoryDataList, and the JSON of one
         * HistoryRecord.
         */
        const val KEY_SYNO_APP = "com.zalvono.switchaccount.SYNO_APP"
        const val KEY_HISTORY_ALL_RECORD = "com.zalvono.switchaccount.ALL_RECORD"
        const val KEY_HISTORY_RECORD = "com.zalvono.switchaccount.HISTORY_RECORD"
    }
}
