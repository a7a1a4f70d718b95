/*
 * Concrete history receiver that validates parsed records and hands them to the
 * DistributeSyncStorage singleton. Records with an empty userInputAddress or account are dropped
 * or filtered out. Deleting a record that has cookie data also logs it out and removes its
 * cookies, and if the package keeps deleted records it first saves the record to
 * InvisibleHistoryManager.
 */
package com.zalvono.sylibx.switchaccount.core.history.receiver

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.zalvono.sylibx.switchaccount.core.history.DistributeSyncStorage
import com.zalvono.sylibx.switchaccount.core.history.manager.InvisibleHistoryManager
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import com.zalvono.sylibx.switchaccount.core.history.model.ShareHistoryDataList
import com.zalvono.sylibx.switchaccount.core.manager.CookieManager
import com.zalvono.sylibx.switchaccount.core.manager.other.util.LogoutUtil
import com.zalvono.sylibx.switchaccount.core.manager.other.util.PackageUtil

class HistoryEventReceiver : AbstractHistoryEventReceiver() {
    /**
     * Set on each onReceive before the handlers run; the handlers read it, so it must be assigned
     * before super.onReceive is called.
     */
    private lateinit var mContext: Context

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) {
            return
        }
        mContext = context
        super.onReceive(context, intent)
    }

    override fun handleRequestAll(appPkgName: String) {
        val callback = DistributeSyncStorage.getInstance(mContext)
        callback.onReceiveRequestAll(appPkgName)
    }

    override fun handleSendAll(shareHistoryDataList: ShareHistoryDataList) {
        val callback = DistributeSyncStorage.getInstance(mContext)
        // Removes invalid entries in place; for three entries where the second has an empty
        // account, two are forwarded.
        shareHistoryDataList.shareHistories.listIterator().apply {
            while (hasNext()) {
                val next = next()
                if (TextUtils.isEmpty(next.userInputAddress) || TextUtils.isEmpty(next.account)) {
                    remove()
                }
            }
        }
        callback.onReceiveSendAll(shareHistoryDataList)
    }

    override fun handleAddOrUpdate(record: HistoryRecord, appPkgName: String) {
        if (TextUtils.isEmpty(record.userInputAddress) || TextUtils.isEmpty(record.account)) {
            return
        }
        // The package name is not forwarded; storage receives only the record.
        val callback = DistributeSyncStorage.getInstance(mContext)
        callback.onReceiveAddOrUpdate(record)
    }

    override fun handleDeleteOneWithConnection(record: HistoryRecord) {
        val invisibleHistoryManager = InvisibleHistoryManager.getInstance(mContext)
        val cookieManager = CookieManager.getInstance(mContext)
        if (TextUtils.isEmpty(record.userInputAddress) || TextUtils.isEmpty(record.account)) {
            return
        }
        // The record is saved to InvisibleHistoryManager only when PackageUtil allows keeping
        // deleted records.
        if (PackageUtil.isKeepDeletedHistoryRecord(mContext)) {
            invisibleHistoryManager.addHistory(record)
        }
        // Cookie data is read before removal because doLogout needs it; storage is notified only
        // after the cookies are removed.
        val cookieData = cookieManager.getCookieData(record)
        LogoutUtil.doLogout(record, cookieData, mContext)
        cookieManager.removeCookieData(record)
        val callback = DistributeSyncStorage.getInstance(mContext)
        callback.onReceiveDeleteOne(record)
    }

    override fun handleDeleteOneWithoutConnection(record: HistoryRecord) {
        // No cookie data exists on this path, so only validation and the storage callback run.
        if (TextUtils.isEmpty(record.userInputAddress) || TextUtils.isEmpty(record.account)) {
            return
        }
        val callback = DistributeSyncStorage.getInstance(mContext)
        callback.onReceiveDeleteOne(record)
    }
}
