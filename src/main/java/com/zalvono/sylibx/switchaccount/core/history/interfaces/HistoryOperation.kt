/*
 * Default handling of history events received from other apps, applied to the shared
 * DistributeSyncStorage. Add, update and both delete events drop a record whose user-input address
 * or account is empty. The delete event with a connection also ends the record's session and drops
 * its cookies before removing it. The request-all and send-all events are passed to the storage,
 * and send-all first filters the list. The default bodies take sentList but do not read it.
 */
package com.zalvono.sylibx.switchaccount.core.history.interfaces

import android.content.Context
import android.text.TextUtils
import com.zalvono.sylibx.switchaccount.core.history.DistributeSyncStorage
import com.zalvono.sylibx.switchaccount.core.history.manager.InvisibleHistoryManager
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import com.zalvono.sylibx.switchaccount.core.history.model.ShareHistoryDataList
import com.zalvono.sylibx.switchaccount.core.manager.CookieManager
import com.zalvono.sylibx.switchaccount.core.manager.other.util.LogoutUtil
import com.zalvono.sylibx.switchaccount.core.manager.other.util.PackageUtil

/**
 * Handlers for the history events that other apps broadcast. By default each one applies the event
 * to the shared storage; a receiver overrides the ones it handles itself. sentList names the
 * packages that already have the event.
 */
interface HistoryOperation {

    /**
     * A record with an empty address or account is ignored; otherwise the storage adds it or
     * updates it.
     */
    fun handleAddOrUpdate(context: Context, record: HistoryRecord, sentList: List<String>?) {
        if (TextUtils.isEmpty(record.userInputAddress) || TextUtils.isEmpty(record.account)) {
            return
        }
        val callback = DistributeSyncStorage.getInstance(context)
        callback.onReceiveAddOrUpdate(record)
    }

    fun handleDeleteOneWithConnection(context: Context, record: HistoryRecord, sentList: List<String>?) {
        if (TextUtils.isEmpty(record.userInputAddress) || TextUtils.isEmpty(record.account)) {
            return
        }
        // When this package keeps deleted records, the record is first copied into the invisible
        // history.
        if (PackageUtil.isKeepDeletedHistoryRecord(context)) {
            InvisibleHistoryManager.getInstance(context).addHistory(record)
        }
        // The cookie data is read before removeCookieData so that doLogout can still use the
        // session it describes; the storage entry is removed last.
        val cookieManager = CookieManager.getInstance(context)
        val cookieData = cookieManager.getCookieData(record)
        LogoutUtil.doLogout(record, cookieData, context)
        cookieManager.removeCookieData(record)
        val callback = DistributeSyncStorage.getInstance(context)
        callback.onReceiveDeleteOne(record)
    }

    /**
     * Unlike the delete with a connection, this one only removes the record from storage and
     * leaves its cookies alone.
     */
    fun handleDeleteOneWithoutConnection(context: Context, record: HistoryRecord, sentList: List<String>?) {
        if (TextUtils.isEmpty(record.userInputAddress) || TextUtils.isEmpty(record.account)) {
            return
        }
        val callback = DistributeSyncStorage.getInstance(context)
        callback.onReceiveDeleteOne(record)
    }

    /**
     * The storage receives senderPackageName, the package that asked for the full list.
     */
    fun handleRequestAll(context: Context, senderPackageName: String) {
        val callback = DistributeSyncStorage.getInstance(context)
        callback.onReceiveRequestAll(senderPackageName)
    }

    fun handleSendAll(context: Context, shareHistoryDataList: ShareHistoryDataList) {
        // Entries missing address or account are dropped before the list is merged.
        shareHistoryDataList.shareHistories.removeAll {
            TextUtils.isEmpty(it.userInputAddress) || TextUtils.isEmpty(it.account)
        }
        val callback = DistributeSyncStorage.getInstance(context)
        callback.onReceiveSendAll(shareHistoryDataList)
    }
}
