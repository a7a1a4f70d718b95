/*
 * Manages push-pairing records by passing work to a PushRecordManager taken from the App
 * component. A record is addressed by the hashCode of an account's HistoryRecord, which
 * getRecordHash produces. Every other method that takes a WorkEnvironment goes through that hash
 * and skips the manager, or returns null or false, when it is null. Other methods key on a ds
 * account id string or on a raw hash, and a few read the current mail environment from
 * StatusManager. Record changes reach listeners through observableRecordChanged.
 */
package com.zalvono.dsmail.model.push

import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.util.loginlogout.HistoryUtils
import com.zalvono.dsmail.util.loginlogout.LoginDataUtil
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord

import io.reactivex.Observable

object PushRecordHelper {

    /**
     * Passed to manager.getRecords as an account id in getRecordWithoutAccountInfo, to find
     * records that carry no real account id.
     */
    const val OLD_SAS_DS_ACCOUNT_ID = "old_sas_ds_account_id"
    const val OLD_SAS_DS_ID = "old_sas_ds_id"

    /**
     * Resolved on first use. Because observableRecordChanged is initialised together with this
     * object, the first touch of PushRecordHelper already resolves it.
     */
    private val manager: PushRecordManager by lazy {
        App.getInstance().topManagerComponent.pushRecordManager()
    }

    /**
     * The key follows HistoryRecord.hashCode, so equal history records reach the same manager
     * entry. It is null when the environment has no history record.
     */
    fun getRecordHash(workEnvironment: WorkEnvironment): Int? = HistoryUtils.getHistoryRecord(workEnvironment)?.hashCode()

    fun addRecord(
        workEnvironment: WorkEnvironment,
        dsId: String,
        dsAccountId: String,
        snsSite: String,
        dsToken: String
    ) {
        // Checks login data for this environment alone (isWithOtherAccount = false) and stops
        // before the manager is touched.
        if (!HistoryUtils.isLoginDataValid(workEnvironment, isWithOtherAccount = false)) {
            return
        }

        getRecordHash(workEnvironment)?.let { recordHash ->
            val connectionType = LoginDataUtil.getConnectionType(workEnvironment.getAddress())
            val useConversationMode = PreferenceUtilities.getUseConversationMode(workEnvironment)
            manager.addRecord(recordHash, dsId, dsAccountId, snsSite, dsToken, connectionType, useConversationMode)
        }
    }

    fun deleteRecord(workEnvironment: WorkEnvironment) {
        getRecordHash(workEnvironment)?.also {
            // The delete is asked for only when the manager reports that it holds this hash.
            if (manager.contains(it)) {
                manager.deleteRecord(it)
            }
        }
    }

    fun setAccountAsUnpaired(workEnvironment: WorkEnvironment) {
        getRecordHash(workEnvironment)?.let {
            manager.deleteSameAccountRecords(it)
        }
    }

    fun setDsAsUnpaired(workEnvironment: WorkEnvironment) {
        getRecordHash(workEnvironment)?.let {
            manager.deleteSameDsRecords(it)
        }
    }

    fun setAllAsUnpaired() {
        manager.clear()
    }

    fun setAsRemoved(recordHash: Int) {
        manager.setAsRemoved(recordHash)
    }

    fun setAsUnRemoved(workEnvironment: WorkEnvironment) {
        // The label lets the early return leave only this lambda. Work goes on only for a record
        // that is both held and marked removed.
        getRecordHash(workEnvironment)?.also outer@{ recordHash ->
            if (!manager.contains(recordHash) || !manager.isRemoved(recordHash)) {
                return@outer
            }

            val useConversationMode = PreferenceUtilities.getUseConversationMode(workEnvironment)
            // Passes the environment's current conversation-mode setting together with the
            // un-remove.
            manager.setAsUnRemoved(recordHash, useConversationMode)
        }
    }

    fun getAnyValidSnsSite(): String? = manager.getAnyNonRemovedSnsSite()

    fun getSnsSite(workEnvironment: WorkEnvironment) = getRecordHash(workEnvironment)?.let { manager.getSnsSite(it) }

    fun getDsToken(workEnvironment: WorkEnvironment) = getRecordHash(workEnvironment)?.let { manager.getDsToken(it) }

    fun setTokenInfo(workEnvironment: WorkEnvironment, snsSite: String, dsToken: String) {
        getRecordHash(workEnvironment)?.let {
            manager.setTokenInfo(it, snsSite, dsToken)
        }
    }

    @JvmStatic
    fun setKey(workEnvironment: WorkEnvironment, sasKey: String) {
        getRecordHash(workEnvironment)?.let {
            manager.setKeyToSameAccountRecords(it, sasKey)
        }
    }

    fun getKey(dsAccountId: String) = manager.getKey(dsAccountId)

    fun withSasShareKey(workEnvironment: WorkEnvironment): Boolean {
        return getRecordHash(workEnvironment)?.let { manager.isWithSasShareKey(it) } ?: false
    }

    fun clearSasShareKey(workEnvironment: WorkEnvironment) {
        getRecordHash(workEnvironment)?.let {
            manager.clearSameAccountRecordsKey(it)
        }
    }

    fun setUnreadCount(workEnvironment: WorkEnvironment, count: Int) {
        getRecordHash(workEnvironment)?.also { recordHash ->
            val dsAccountId = getDsAccountId(recordHash) ?: return@also
            setUnreadCount(dsAccountId, PreferenceUtilities.getUseConversationMode(workEnvironment), count)
        }
    }

    fun setUnreadCount(dsAccountId: String, useConversationMode: Boolean, count: Int) {
        manager.setUnreadCount(dsAccountId, useConversationMode, count)
    }

    /**
     * Uses the record's own hashCode, the same key getRecordHash builds, and reads a missing count
     * as 0.
     */
    fun getUnreadCount(record: HistoryRecord) = manager.getUnreadCount(record.hashCode()) ?: 0

    fun setConversationMode(
        workEnvironment: WorkEnvironment = StatusManager.getMailWorkEnvironmentInstance(),
        useConversationMode: Boolean,
    ) {
        getRecordHash(workEnvironment)?.also {
            manager.setConversationMode(it, useConversationMode)
        }
    }

    /**
     * Read from the manager once, when this object is initialised.
     */
    val observableRecordChanged: Observable<Boolean> = manager.observableRecordChanged

    fun isWithOtherUnread(): Boolean {
        val currentWorkEnvironment = StatusManager.getMailWorkEnvironmentInstance()
        return getRecordHash(currentWorkEnvironment)?.let { manager.isWithOtherUnread(it) } ?: false
    }

    fun isPaired(workEnvironment: WorkEnvironment): Boolean = getRecordHash(workEnvironment)?.let { isPaired(it) } ?: false

    fun isPaired(recordHash: Int) = manager.contains(recordHash)

    fun needRecoverConnectionWhenUnPair(recordHash: Int): Boolean = isDoSasRequestWhenUnPair(recordHash)

    /**
     * True only when isWithSameAccount is false and isWithSameDS is true for the hash.
     */
    private fun isDoSasRequestWhenUnPair(recordHash: Int) = !isWithSameAccount(recordHash) && isWithSameDS(recordHash)

    @JvmStatic
    fun isWithAnyRecord() = manager.isWithNonRemovedRecord()

    fun isWithSameAccount(recordHash: Int) = manager.isWithSameAccount(recordHash)

    fun isWithSameDS(recordHash: Int) = manager.isWithSameDs(recordHash)

    fun getDsAccountId(recordHash: Int): String? = manager.getDsAccountId(recordHash)

    fun getCurrentDsAccountId(): String? {
        val currentWorkEnvironment = StatusManager.getMailWorkEnvironmentInstance()
        // A logged-out current environment gives null even if a record exists for it.
        if (!currentWorkEnvironment.isLogin) {
            return null
        }

        return getRecordHash(currentWorkEnvironment)?.let {
            getDsAccountId(it)
        }
    }

    private fun getRecordWithoutAccountInfo(): Int? {
        // Takes the first record returned under the placeholder account id, in the manager's own
        // order.
        return manager.getRecords(OLD_SAS_DS_ACCOUNT_ID).firstOrNull()?.recordHash
    }

    fun isValidAccount(dsAccountId: String) = manager.isWithAccount(dsAccountId)

    @JvmStatic
    fun isCurrentAccount(dsAccountId: String): Boolean {
        val currentDsAccountId = getCurrentDsAccountId() ?: return false
        return currentDsAccountId == dsAccountId
    }

    @JvmStatic
    fun getRecordHashToSwitch(dsAccountId: String): Int? {
        // Sorted ascending by connectionType. sortedWith is stable, so records with equal types
        // keep the manager's order, and the result is null when the account has no records.
        val records = manager.getRecords(dsAccountId)
            .sortedWith { record1, record2 ->
                record1.connectionType.compareTo(record2.connectionType)
            }
        return records.firstOrNull()?.recordHash
    }

    fun getRemovedRecordHashList() = manager.removedRecordHashList

    fun getOldSasRecordHash(): Int? {
        // A record flagged as lacking account-info notification support wins, and the
        // placeholder-account record is the fallback.
        return getRecordNotSupportNotificationWithAccountInfo() ?: getRecordWithoutAccountInfo()
    }

    private fun getRecordNotSupportNotificationWithAccountInfo() = manager.getRecordNotSupportNotificationWithAccountInfo()

    fun setSupportNotificationWithAccountInfo(workEnvironment: WorkEnvironment, supportNotificationWithAccountInfo: Boolean) {
        getRecordHash(workEnvironment)?.also { recordHash ->
            if (!supportNotificationWithAccountInfo) {
                manager.setAsNotSupportNotificationWithAccountInfo(recordHash)
            } else {
                checkRemoveRecordNotSupportNotificationWithAccountInfo(recordHash)
            }
        }
    }

    fun checkRemoveRecordNotSupportNotificationWithAccountInfo(recordHash: Int) {
        getRecordNotSupportNotificationWithAccountInfo()?.let { recordHashNotSupportNotificationWithAccountInfo ->
            if (recordHashNotSupportNotificationWithAccountInfo == recordHash) {
                manager.removeRecordNotSupportNotificationWithAccountInfo()
            }
        }
    }
}
