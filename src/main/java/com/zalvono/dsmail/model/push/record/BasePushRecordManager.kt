/*
 * Keeps push records keyed by an Int hash in SharedPreferences as Gson JSON, and tracks each
 * record's status: active, account removed, plugin disabled or unpaired. Every read and change of
 * recordMap locks on the map. Each method that changes the map calls save() after leaving the
 * lock; save() writes the JSON and emits true on observableRecordChanged. Sas keys are shared by
 * all records with the same dsAccountId. Before a key changes, the old active key is stored with
 * its account and a timestamp. A separate preference slot holds one record hash flagged as not
 * supporting notification with account info.
 */
package com.zalvono.dsmail.model.push.record

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.zalvono.sylibx.applog.core.SyLog
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.lang.reflect.Type

/**
 * recordMapType must describe HashMap<Int, RecordType>, because Gson cannot recover the generic
 * map type or the Int keys from the class alone.
 */
open class BasePushRecordManager<RecordType : BasePushRecord>(
        val context: Context,

        private val gson: Gson = Gson(),

        recordMapType: Type,

        /**
         * If [preferenceKeyPrefix] = "push_"
         *  key record set: "push_" + "recordMap"
         *  key not support push with sas: "push_" + "record_not_support_notification_with_account_info"
         */
        preferenceKeyPrefix: String = ""
) {
    /**
     * Every instance opens the same "push_record" file, so preferenceKeyPrefix is what keeps
     * several managers' keys apart.
     */
    private val preferences = context.getSharedPreferences(PREF__NAME, Context.MODE_PRIVATE)

    private val keyRecords = "$preferenceKeyPrefix$KEY__RECORDS"

    private val keyRecordWithOldSas = "$preferenceKeyPrefix$KEY__RECORD_WITH_OLD_SAS"

    private val keyPreviousSasKeyAccount = "${preferenceKeyPrefix}PreviousSasKeyAccount"

    private val keyPreviousSasKey = "${preferenceKeyPrefix}PreviousSasKey"

    private val keySasKeyChangedTime = "${preferenceKeyPrefix}SasKeyChangedTime"

    /**
     * With prefix "push_" the tag becomes "push_ push record". With an empty prefix it stays "push
     * record".
     */
    private val syLogTag = "$preferenceKeyPrefix $BASE_SYLOG_TAG".takeIf { preferenceKeyPrefix.isNotEmpty() }
            ?: BASE_SYLOG_TAG

    /**
     * A PublishSubject replays nothing, so subscribers only see saves made after they subscribe.
     * The emitted value is always true.
     */
    private val subjectRecordChanged: Subject<Boolean> = PublishSubject.create()
    val observableRecordChanged: Observable<Boolean> = subjectRecordChanged

    /**
     * When nothing is stored, getString returns null and Gson's fromJson returns null for null
     * input, so the map starts empty.
     */
    protected val recordMap: HashMap<Int, RecordType> = gson.fromJson<HashMap<Int, RecordType>>(preferences.getString(keyRecords, null), recordMapType) ?: HashMap()

    init {
        // Only the first record's requireMigration() is checked. If it is true, every record is
        // migrated and the result is written back at once.
        val needMigration = recordMap.values.firstOrNull()?.requireMigration() ?: false
        if (needMigration) {
            recordMap.values.forEach {
                it.doMigration()
            }
            save()
        }

        // Kotlin runs initializers in declaration order, so this block must stay below recordMap.
        syLog("init", withRecordSize = true)
    }

    /**
     * The filter builds a new list under the lock, so callers can iterate it without holding
     * recordMap.
     */
    protected val activeRecords: Collection<RecordType>
        get() = synchronized(recordMap) {
            recordMap.values.filter { it.status == PushRecordStatus.ACTIVE }
        }

    /**
     * filterValues copies the matching entries, so the returned keys are detached from recordMap.
     */
    val accountRemovedRecords: Collection<Int>
        get() = synchronized(recordMap) {
            recordMap.filterValues { it.status == PushRecordStatus.ACCOUNT_REMOVED }.keys
        }

    protected fun save() {
        // Serialization and the asynchronous apply() call both happen under the lock, so writes
        // keep their order.
        synchronized(recordMap) {
            val recordsString = gson.toJson(recordMap)
            preferences.edit().putString(keyRecords, recordsString).apply()
        }

        // This is emitted after the lock is released, so subscribers run without holding
        // recordMap.
        subjectRecordChanged.onNext(true)
    }

    /**
     * An existing record with the same hash is replaced. The log shows only the key's hashCode, or
     * 0 when the key is null.
     */
    protected fun addRecord(recordHash: Int, record: RecordType) {
        synchronized(recordMap) {
            recordMap[recordHash] = record
            val accountId = record.dsAccountId
            val needShareKey = !record.sasKey.isNullOrEmpty()

            syLog("add record: $recordHash / $accountId, isWithKey = $needShareKey (${record.sasKey?.hashCode() ?: 0})", withRecordSize = true)
        }

        save()
    }

    /**
     * A missing hash gives false. ACCOUNT_REMOVED and PLUGIN_DISABLED both count as paired.
     */
    fun isPaired(recordHash: Int) = synchronized(recordMap) {
        recordMap[recordHash]?.let {
            it.status != PushRecordStatus.UNPAIRED
        } ?: false
    }

    private fun changeRecordStatus(recordHash: Int, status: PushRecordStatus) {
        synchronized(recordMap) {
            recordMap[recordHash]?.apply {
                // This return leaves changeRecordStatus, not just apply, so an unchanged status or
                // a missing record skips save().
                if (this.status == status) return

                this.status = status
                syLog("change record status: $recordHash / $dsAccountId $status", withRecordSize = true)
            } ?: return
        }

        save()
    }

    /**
     * A paired record is kept and marked as account removed. An unpaired or missing one is
     * deleted; deleteRecord does nothing when the hash is absent.
     */
    fun setAsAccountRemoved(recordHash: Int) {
        syLog("setAsAccountRemoved: $recordHash", withRecordSize = false)

        if (isPaired(recordHash)) {
            changeRecordStatus(recordHash, PushRecordStatus.ACCOUNT_REMOVED)
        } else {
            deleteRecord(recordHash)
        }
    }

    /**
     * Unpaired or missing records are left untouched.
     */
    fun setAsPluginDisabled(recordHash: Int) {
        syLog("setAsPluginDisabled: $recordHash", withRecordSize = false)

        if (isPaired(recordHash)) {
            changeRecordStatus(recordHash, PushRecordStatus.PLUGIN_DISABLED)
        }
    }

    fun setAsUnPaired(recordHash: Int, isForDisablePlugin: Boolean) {
        syLog("setAsUnPaired: $recordHash, isForDisablePlugin = $isForDisablePlugin", withRecordSize = false)

        if (isForDisablePlugin) {
            changeRecordStatus(recordHash, PushRecordStatus.UNPAIRED)
        } else {
            deleteRecord(recordHash)
        }
    }

    /**
     * ACTIVE and UNPAIRED records are left as they are. additionalUpdate runs under the lock, and
     * only when the status really changes. For example, a PLUGIN_DISABLED record becomes ACTIVE,
     * then additionalUpdate runs, then the map is saved.
     */
    fun tryToSetAsActive(recordHash: Int, additionalUpdate: RecordType.() -> Unit = {}) {
        syLog("tryToSetAsActive: $recordHash", withRecordSize = false)

        synchronized(recordMap) {
            recordMap[recordHash]?.apply {
                val originalStatus = status
                if (originalStatus == PushRecordStatus.ACTIVE || originalStatus == PushRecordStatus.UNPAIRED) return

                status = PushRecordStatus.ACTIVE
                syLog("set record as active: $recordHash / $dsAccountId, original status = $originalStatus", withRecordSize = true)

                additionalUpdate()
            } ?: return
        }

        save()
    }

    /**
     * This takes the first active record in HashMap iteration order, which is not a defined order.
     */
    val anyActiveSnsSite get() = activeRecords.firstOrNull()?.snsSite
    fun getSnsSite(recordHash: Int) = synchronized(recordMap) { recordMap[recordHash]?.snsSite }
    fun getDsToken(recordHash: Int) = synchronized(recordMap) { recordMap[recordHash]?.dsToken }
    /**
     * A missing hash returns before save(), so nothing is written or emitted.
     */
    fun setTokenInfo(recordHash: Int, snsSite: String, dsToken: String) {
        synchronized(recordMap) {
            recordMap[recordHash]?.apply {
                this.snsSite = snsSite
                this.dsToken = dsToken
            } ?: return
        }

        save()
    }

    fun setKeyToSameAccountRecords(recordHash: Int, sasKey: String) {
        updateKeyToSameAccountRecords(recordHash, sasKey)
        syLog("update key: ${sasKey.hashCode()} to recordHash $recordHash", withRecordSize = true)
    }

    /**
     * The previous key must be recorded before the update, while getKey still returns the old key.
     * Each call takes the lock separately.
     */
    private fun updateKeyToSameAccountRecords(recordHash: Int, key: String?) {
        recordPreviousKey(getDsAccountId(recordHash))
        updateRecordOfAccount({ records ->
            records[recordHash]?.dsAccountId
        }, update = {
            it.sasKey = key
        })
    }

    /**
     * Only active records are searched, and the first match in HashMap order wins. For a null key,
     * key.hashCode() logs 0.
     */
    fun getKey(dsAccountId: String): String? {
        val record = activeRecords.firstOrNull { it.dsAccountId == dsAccountId }
        val key = record?.sasKey

        syLog("get key: $dsAccountId, isWithSameAccountRecord = ${record != null}, isWithKey = ${key.isNullOrEmpty().not()} (${key.hashCode()})", withRecordSize = true)

        return key
    }

    /**
     * A missing record, a null key and an empty key all give false.
     */
    fun isWithSasShareKey(recordHash: Int) = synchronized(recordMap) { recordMap[recordHash]?.sasKey }.isNullOrEmpty().not()

    /**
     * Only one previous key is kept for all accounts. It is returned only when the stored account
     * matches the one asked for.
     */
    fun getPreviousKey(dsAccountId: String) = if (dsAccountId == preferences.getString(keyPreviousSasKeyAccount, null)) {
        preferences.getString(keyPreviousSasKey, null)
    } else {
        null
    }

    /**
     * This returns 0 if a key change was never recorded.
     */
    fun getKeyChangedTime() = preferences.getLong(keySasKeyChangedTime, 0)

    /**
     * A null account, or no active record with a key, leaves the earlier stored previous key and
     * time unchanged.
     */
    private fun recordPreviousKey(accountId: String?) {
        accountId ?: return

        val previousKey = getKey(accountId) ?: return
        preferences.edit()
                .putString(keyPreviousSasKeyAccount, accountId)
                .putString(keyPreviousSasKey, previousKey)
                .putLong(keySasKeyChangedTime, System.currentTimeMillis())
                .apply()
    }

    fun clearSameAccountRecordsKey(recordHash: Int) {
        updateKeyToSameAccountRecords(recordHash, null)
        syLog("clear key: $recordHash", withRecordSize = true)
    }

    /**
     * The selector runs under the lock on the live map. A null result returns before save(). Every
     * record with the target account is updated, whatever its status.
     */
    protected fun updateRecordOfAccount(getTargetDsAccountId: (HashMap<Int, RecordType>) -> String?, update: (RecordType) -> Unit) {
        synchronized(recordMap) {
            val targetAccountId = getTargetDsAccountId(recordMap) ?: return

            recordMap.entries.forEach { (_, record) ->
                if (record.dsAccountId == targetAccountId) {
                    update(record)
                }
            }

        }

        save()
    }

    fun getDsAccountId(recordHash: Int) = synchronized(recordMap) { recordMap[recordHash]?.dsAccountId }

    private fun getDsId(recordHash: Int) = synchronized(recordMap) { recordMap[recordHash]?.dsId }

    /**
     * A missing hash returns before save().
     */
    fun deleteRecord(recordHash: Int) {
        synchronized(recordMap) {
            if (recordMap.containsKey(recordHash).not()) return
            val record = recordMap.remove(recordHash)
            syLog("delete record: $recordHash / ${record?.dsAccountId}", withRecordSize = true)
        }

        save()
    }

    /**
     * When the record is missing, getDsAccountId gives null and deleteRecord does nothing.
     */
    fun setAccountAsUnPaired(recordHash: Int, isForDisablePlugin: Boolean) {
        syLog("setAccountAsUnPaired: $recordHash, isForDisablePlugin = $isForDisablePlugin", withRecordSize = false)

        val accountId = getDsAccountId(recordHash)
        if (accountId == null) {
            deleteRecord(recordHash)
        } else {
            setAsUnPairedWithCondition(isForDisablePlugin) {
                it.dsAccountId == accountId
            }
        }
    }

    fun setDsAsUnPaired(recordHash: Int, isForDisablePlugin: Boolean) {
        syLog("setDsAsUnPaired: $recordHash, isForDisablePlugin = $isForDisablePlugin", withRecordSize = false)

        val dsId = getDsId(recordHash)
        if (dsId == null) {
            deleteRecord(recordHash)
        } else {
            setAsUnPairedWithCondition(isForDisablePlugin) {
                it.dsId == dsId
            }
        }
    }

    /**
     * With isForDisablePlugin, ACCOUNT_REMOVED records are removed and every other match becomes
     * UNPAIRED. Without it, all matches are removed. For example, records ACTIVE, ACCOUNT_REMOVED
     * and PLUGIN_DISABLED for one account, with the flag set, leave two UNPAIRED records. save()
     * runs even when nothing matched.
     */
    private fun setAsUnPairedWithCondition(isForDisablePlugin: Boolean, condition: (RecordType) -> Boolean) {
        synchronized(recordMap) {
            // filterValues makes a copy, so removing keys from recordMap later does not disturb
            // this loop.
            val targetRecords = recordMap.filterValues { record -> condition(record) }
            val targetRecordsHash = mutableSetOf<Int>()
            if (isForDisablePlugin) {
                targetRecords.forEach { (hash, record) ->
                    if (record.status == PushRecordStatus.ACCOUNT_REMOVED) {
                        targetRecordsHash.add(hash)
                    } else {
                        record.status = PushRecordStatus.UNPAIRED
                        syLog("set as unpaired: $hash / ${record.dsAccountId}", withRecordSize = true)
                    }
                }
            } else {
                targetRecordsHash.addAll(targetRecords.keys)
            }

            recordMap.keys.removeAll(targetRecordsHash)
            syLog("remove records : $targetRecordsHash", withRecordSize = true)
        }

        save()
    }

    /**
     * Only the record map is cleared. The previous-key entries and the old-sas slot stay in
     * preferences.
     */
    fun clear() {
        synchronized(recordMap) {
            recordMap.clear()
            syLog("clear records", withRecordSize = true)
        }

        save()
    }

    fun isWithActiveRecord() = activeRecords.isNotEmpty()

    fun getRecords(dsAccountId: String) = activeRecords.filter { it.dsAccountId == dsAccountId }

    fun isWithAccount(dsAccountId: String) = activeRecords.any { it.dsAccountId == dsAccountId }

    /**
     * This is true only if another active record, not recordHash itself, shares the account. The
     * given record's own status does not matter.
     */
    fun isWithSameAccount(recordHash: Int) = getDsAccountId(recordHash)?.let { dsAccountId ->
        activeRecords.any { it.recordHash != recordHash && it.dsAccountId == dsAccountId }
    } ?: false

    /**
     * The given record is not excluded here, so it can satisfy the check itself if it is active
     * and passes otherCondition.
     */
    fun isWithSameDs(recordHash: Int, otherCondition: (RecordType) -> Boolean) = getDsId(recordHash)?.let { dsId ->
        activeRecords.any { it.dsId == dsId && otherCondition(it) }
    } ?: false

    /**
     * contains() is checked first because getInt needs a default, and 0 could be a real hash.
     */
    fun getRecordNotSupportNotificationWithAccountInfo() = if (preferences.contains(keyRecordWithOldSas)) {
        preferences.getInt(keyRecordWithOldSas, 0)
    } else {
        null
    }

    /**
     * Only one hash is held, so a new call overwrites the old one. No change event is emitted.
     */
    fun setAsNotSupportNotificationWithAccountInfo(recordHash: Int) {
        preferences.edit().putInt(keyRecordWithOldSas, recordHash).apply()
    }

    fun removeRecordNotSupportNotificationWithAccountInfo() {
        preferences.edit().remove(keyRecordWithOldSas).apply()
    }

    private fun syLog(message: String, withRecordSize: Boolean) {
        // activeRecords takes the lock again. Synchronized blocks are reentrant on the same
        // thread, so calls made from inside a locked block do not block here.
        val appendix = if (withRecordSize) " (recordSize = ${recordMap.size}, activeSize = ${activeRecords.size})" else ""
        SyLog.i("[$syLogTag] $message$appendix")
    }

    companion object {
        private const val BASE_SYLOG_TAG = "push record"

        private const val PREF__NAME = "push_record"

        private const val KEY__RECORDS = "recordMap"

        private const val KEY__RECORD_WITH_OLD_SAS = "record_not_support_notification_with_account_info"
    }
}
