/*
 * Routes push-pairing state for logins to two record managers, one for mail and one for calendar,
 * which hold and save the records. Most calls turn a WorkEnvironment into a record hash, pick a
 * manager by package name and pass the call on. Calls that concern every package loop over both
 * managers, mail first. View mode, unread counts and the old-SAS mark are handled by the mail
 * manager alone. The object keeps no state beyond the two managers, which are fetched from the app
 * component on first use.
 */
package com.zalvono.dsmail.model.push.record

import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.notification.NotificationType
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.util.loginlogout.HistoryUtils
import com.zalvono.dsmail.util.loginlogout.LoginDataUtil
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord

/**
 * Push records are keyed by the hash code of the environment's history record, one record set per
 * notification package (mail, calendar; see NotificationType.packageName). Every call taking a
 * workEnvironment does nothing, or returns null/false, when that environment has no history
 * record.
 */
object PushRecordHelper {

    /**
     * Used as an account id: getOldSasRecordHash falls back to the first mail record stored under
     * this value.
     */
    const val OLD_SAS_DS_ACCOUNT_ID = "old_sas_ds_account_id"
    const val OLD_SAS_DS_ID = "old_sas_ds_id"

    /**
     * Fetched from App.getInstance() on first access, so the app's top manager component must
     * exist before any call reaches mail records.
     */
    private val mailManager: MailPushRecordManager by lazy {
        App.getInstance().topManagerComponent.mailPushRecordManager()
    }

    private val calendarManager: CalendarPushRecordManager by lazy {
        App.getInstance().topManagerComponent.calendarPushRecordManager()
    }

    /**
     * A new list is built on each read, mail before calendar, and reading it creates both lazy
     * managers.
     */
    private val managers: List<BasePushRecordManager<*>>
        get() = listOf(mailManager, calendarManager)

    /**
     * Any other name throws IllegalArgumentException.
     */
    private fun getManager(packageName: String): BasePushRecordManager<*> = when (packageName) {
        // Matches on the strings of NotificationType.packageName, so a package name must equal one
        // of them exactly.
        NotificationType.MAIL.packageName -> mailManager
        NotificationType.CALENDAR.packageName -> calendarManager
        else -> throw IllegalArgumentException("Invalid package name $packageName")
    }

    /**
     * The key is the history record's hashCode(), which is also how getUnreadCount(record) reaches
     * a record straight from a HistoryRecord.
     */
    fun getRecordHash(workEnvironment: WorkEnvironment): Int? = HistoryUtils.getHistoryRecord(workEnvironment)?.hashCode()

    fun addRecord(
        workEnvironment: WorkEnvironment,
        dsId: String,
        dsAccountId: String,
        snsSite: String,
        dsToken: String,
        packageName: String,
    ) {
        // Invalid login data adds nothing, and the check runs before any hash is computed.
        if (!HistoryUtils.isLoginDataValid(workEnvironment, false)) {
            return
        }

        getRecordHash(workEnvironment)?.let { recordHash ->
            val connectionType = LoginDataUtil.getConnectionType(workEnvironment.address)
            // getManager only returns one of these two types, so one branch always runs; only the
            // mail branch needs the view mode.
            when (val manager = getManager(packageName)) {
                is MailPushRecordManager -> {
                    // The view mode is read from the environment's preferences when the record is
                    // added; setConversationMode keeps it current later.
                    val useConversationMode = PreferenceUtilities.getUseConversationMode(workEnvironment)
                    manager.addRecord(recordHash, dsId, dsAccountId, snsSite, dsToken, connectionType, useConversationMode)
                }
                is CalendarPushRecordManager ->
                    manager.addRecord(recordHash, dsId, dsAccountId, snsSite, dsToken, connectionType)
            }
        }
    }

    /**
     * Drops the environment's records of every package.
     */
    fun deleteRecord(workEnvironment: WorkEnvironment) {
        // Every package's record under this hash is deleted, whichever package the environment was
        // paired for.
        getRecordHash(workEnvironment)?.let { recordHash ->
            managers.forEach { it.deleteRecord(recordHash) }
        }
    }

    fun setRecordAsUnpaired(workEnvironment: WorkEnvironment, packageName: String, isForDisablePlugin: Boolean) {
        getRecordHash(workEnvironment)?.let {
            getManager(packageName).setAsUnPaired(it, isForDisablePlugin)
        }
    }

    fun setAccountAsUnpaired(workEnvironment: WorkEnvironment, packageName: String, isForDisablePlugin: Boolean) {
        getRecordHash(workEnvironment)?.let {
            getManager(packageName).setAccountAsUnPaired(it, isForDisablePlugin)
        }
    }

    /**
     * Reached only when no other package pairs the same DS, so it applies to every package.
     */
    fun setDsAsUnpaired(workEnvironment: WorkEnvironment, isForDisablePlugin: Boolean) {
        getRecordHash(workEnvironment)?.let { recordHash ->
            managers.forEach { it.setDsAsUnPaired(recordHash, isForDisablePlugin) }
        }
    }

    /**
     * Works from a bare hash, so it needs no history record, and it marks the hash in every
     * package.
     */
    fun setAsAccountRemoved(recordHash: Int) {
        managers.forEach { it.setAsAccountRemoved(recordHash) }
    }

    /**
     * Unlike setAsAccountRemoved, only the named package's record is marked.
     */
    fun setAsPluginDisabled(recordHash: Int, packageName: String) {
        getManager(packageName).setAsPluginDisabled(recordHash)
    }

    /**
     * After a login the environment's records of every package are active again; the mail record
     * takes the account's current view mode.
     */
    fun tryToSetAsActive(workEnvironment: WorkEnvironment) {
        getRecordHash(workEnvironment)?.let { recordHash ->
            val useConversationMode = PreferenceUtilities.getUseConversationMode(workEnvironment)
            // The block runs with the mail record as receiver; the view mode was read once above,
            // before either manager is touched.
            mailManager.tryToSetAsActive(recordHash) {
                this.useConversationMode = useConversationMode
            }
            // Calendar records have no view mode, so no block is passed.
            calendarManager.tryToSetAsActive(recordHash)
        }
    }

    fun getAccountRemovedRecords(packageName: String): Collection<Int> = getManager(packageName).accountRemovedRecords

    fun getAnyValidSnsSite(packageName: String): String? = getManager(packageName).anyActiveSnsSite

    fun getSnsSite(workEnvironment: WorkEnvironment, packageName: String) =
        getRecordHash(workEnvironment)?.let { getManager(packageName).getSnsSite(it) }

    fun getDsToken(workEnvironment: WorkEnvironment, packageName: String) =
        getRecordHash(workEnvironment)?.let { getManager(packageName).getDsToken(it) }

    fun setTokenInfo(workEnvironment: WorkEnvironment, snsSite: String, dsToken: String, packageName: String) {
        getRecordHash(workEnvironment)?.let {
            getManager(packageName).setTokenInfo(it, snsSite, dsToken)
        }
    }

    @JvmStatic
    fun setKey(workEnvironment: WorkEnvironment, sasKey: String, packageName: String) {
        getRecordHash(workEnvironment)?.let {
            // The key goes to every record of the same account as this hash, not only this one.
            getManager(packageName).setKeyToSameAccountRecords(it, sasKey)
        }
    }

    /**
     * Looked up by account id, so it works without a login environment.
     */
    fun getKey(dsAccountId: String, packageName: String) = getManager(packageName).getKey(dsAccountId)

    fun getPreviousKey(dsAccountId: String, packageName: String) = getManager(packageName).getPreviousKey(dsAccountId)

    fun getKeyChangedTime(packageName: String) = getManager(packageName).getKeyChangedTime()

    fun withSasShareKey(workEnvironment: WorkEnvironment, packageName: String): Boolean {
        // No history record means no record, so the answer is false.
        return getRecordHash(workEnvironment)?.let { getManager(packageName).isWithSasShareKey(it) } ?: false
    }

    fun clearSasShareKey(workEnvironment: WorkEnvironment, packageName: String) {
        getRecordHash(workEnvironment)?.let {
            getManager(packageName).clearSameAccountRecordsKey(it)
        }
    }

    /**
     * Unread counts are pushed for mail only.
     */
    fun setUnreadCount(dsAccountId: String, useConversationMode: Boolean, count: Int) {
        // The mail manager stores the count only on records whose view mode matches
        // useConversationMode.
        mailManager.setUnreadCount(dsAccountId, useConversationMode, count)
    }

    /**
     * An unknown record, one that is not active and one never given a count all come back as 0,
     * the same as a real zero.
     */
    fun getUnreadCount(record: HistoryRecord) = mailManager.getUnreadCount(record.hashCode()) ?: 0

    /**
     * The environment parameter comes first and has a default, so Kotlin callers that leave it out
     * must name isConversationMode.
     */
    fun setConversationMode(
        workEnvironment: WorkEnvironment = StatusManager.getMailWorkEnvironmentInstance(),
        isConversationMode: Boolean,
    ) {
        getRecordHash(workEnvironment)?.also {
            // When the mode changes, the mail manager drops the stored unread count and saves.
            mailManager.setConversationMode(it, isConversationMode)
        }
    }

    fun isPaired(workEnvironment: WorkEnvironment, packageName: String): Boolean =
        getRecordHash(workEnvironment)?.let { isPaired(it, packageName) } ?: false

    fun isPaired(recordHash: Int, packageName: String) = getManager(packageName).isPaired(recordHash)

    fun isAnyPaired(recordHash: Int) = managers.any { it.isPaired(recordHash) }

    /**
     * Another active record of this package pairs the same account (e.g. the same account reached
     * through another address).
     */
    fun isTargetPackageWithSameAccount(recordHash: Int, packageName: String) =
        getManager(packageName).isWithSameAccount(recordHash)

    /**
     * Another active record pairs the same DS: in this package through another record, or in any
     * other package.
     */
    fun isAnyPackageWithSameDS(recordHash: Int, packageName: String): Boolean {
        // Example: a mail record and a calendar record share hash H on one DS. For the mail
        // package, the mail manager leaves H out, but the calendar manager counts H too, so H's
        // own calendar record makes this true.
        val targetManager = getManager(packageName)
        if (targetManager.isWithOtherRecordOfSameDs(recordHash)) {
            return true
        }
        // The filter compares by identity, which drops exactly the target manager from the list.
        return managers.filter { it !== targetManager }
            .any { manager -> manager.isWithAnyRecordOfSameDs(recordHash) }
    }

    private fun <T : BasePushRecord> BasePushRecordManager<T>.isWithOtherRecordOfSameDs(recordHash: Int) =
        isWithSameDs(recordHash) { it.recordHash != recordHash }

    private fun <T : BasePushRecord> BasePushRecordManager<T>.isWithAnyRecordOfSameDs(recordHash: Int) =
        isWithSameDs(recordHash) { true }

    /**
     * Unpairing the account alone (the DS stays paired for others) is a request that needs the
     * connection logged in again.
     */
    fun needRecoverConnectionWhenUnPair(recordHash: Int, packageName: String): Boolean =
        !isTargetPackageWithSameAccount(recordHash, packageName) && isAnyPackageWithSameDS(recordHash, packageName)

    @JvmStatic
    fun isWithAnyRecord() = managers.any { it.isWithActiveRecord() }

    fun getDsAccountId(recordHash: Int, packageName: String): String? = getManager(packageName).getDsAccountId(recordHash)

    fun getCurrentDsAccountId(packageName: String): String? {
        // The mail environment is used for every package name, so a calendar lookup also goes
        // through the current mail login.
        val currentWorkEnvironment = StatusManager.getMailWorkEnvironmentInstance()
        // With no login there is no current account, and isCurrentAccount then returns false.
        if (!currentWorkEnvironment.isLogin) {
            return null
        }

        return getRecordHash(currentWorkEnvironment)?.let {
            getDsAccountId(it, packageName)
        }
    }

    fun isValidAccount(dsAccountId: String, packageName: String) = getManager(packageName).isWithAccount(dsAccountId)

    /**
     * JvmOverloads gives Java callers a form without packageName, which checks mail.
     */
    @JvmStatic
    @JvmOverloads
    fun isCurrentAccount(dsAccountId: String, packageName: String = NotificationType.MAIL.packageName): Boolean {
        val currentDsAccountId = getCurrentDsAccountId(packageName) ?: return false
        return currentDsAccountId == dsAccountId
    }

    @JvmStatic
    fun getRecordHashToSwitch(dsAccountId: String, packageName: String): Int? {
        // Enum compareTo orders by declaration, so the record whose connection type is declared
        // earliest wins. sortedWith is stable, so records with the same type keep the manager's
        // order. With no records the result is null.
        val records = getManager(packageName).getRecords(dsAccountId)
            .sortedWith { record1, record2 ->
                record1.connectionType.compareTo(record2.connectionType)
            }
        return records.firstOrNull()?.recordHash
    }

    fun getOldSasRecordHash(): Int? {
        // The marked old-SAS record of mail wins; otherwise the first mail record stored under
        // OLD_SAS_DS_ACCOUNT_ID is used.
        return mailManager.getRecordNotSupportNotificationWithAccountInfo()
            ?: mailManager.getRecords(OLD_SAS_DS_ACCOUNT_ID).firstOrNull()?.recordHash
    }

    /**
     * Records whether the account's server sends the account info with its notifications; a
     * paired account whose server does not is remembered as the old-SAS record (one never paired
     * gets no notifications), one that does clears that mark.
     */
    fun setSupportNotificationWithAccountInfo(workEnvironment: WorkEnvironment, isSupport: Boolean) {
        val recordHash = getRecordHash(workEnvironment) ?: return
        if (isSupport) {
            // Support clears the mark in any manager where it points at this hash, even when the
            // record is not paired.
            checkRemoveRecordNotSupportNotificationWithAccountInfo(recordHash)
        } else if (mailManager.isPaired(recordHash)) {
            // Only mail can be marked, and only when the mail record is paired.
            mailManager.setAsNotSupportNotificationWithAccountInfo(recordHash)
        }
    }

    fun checkRemoveRecordNotSupportNotificationWithAccountInfo(recordHash: Int) {
        // Each manager keeps its own mark, and only one that equals recordHash is removed.
        managers.forEach { manager ->
            if (manager.getRecordNotSupportNotificationWithAccountInfo() == recordHash) {
                manager.removeRecordNotSupportNotificationWithAccountInfo()
            }
        }
    }
}
