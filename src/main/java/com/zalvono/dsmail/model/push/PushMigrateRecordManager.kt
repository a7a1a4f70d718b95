package com.zalvono.dsmail.model.push

import android.content.Context
import android.content.SharedPreferences
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.io.File

/**
 * Holds at most one migrate record in a private preferences file; each addMigrateData call
 * overwrites the previous hash and key.
 */
class PushMigrateRecordManager(val context: Context) {

    /**
     * Emits true on add, unread count change and delete. A PublishSubject does not replay, so
     * subscribers only see changes made after they subscribe.
     */
    private val subjectRecordChanged: Subject<Boolean> = PublishSubject.create()
    val observableRecordChanged = subjectRecordChanged as Observable<Boolean>

    companion object {
        private const val PREF__NAME = "push_migrate_record"
        private const val KEY__MIGRATE_RECORD_HASH = "migrate_record_hash"
        private const val KEY__MIGRATE_SAS_KEY = "migrate_sas_key"
        private const val KEY__MIGRATE_SNS_SITE = "migrate_sns_site"
        private const val KEY__MIGRATE_DS_TOKEN = "migrate_ds_token"
        private const val KEY__MIGRATE_UNREAD_COUNT = "migrate_unread_count"
    }

    // region SharedPreferences
    private fun getPreferences(): SharedPreferences = context.getSharedPreferences(PREF__NAME, Context.MODE_PRIVATE)
    // end region

    // region handle migrate record
    fun addMigrateData(recordHash: Int, key: String) {
        getPreferences().edit()
                .putInt(KEY__MIGRATE_RECORD_HASH, recordHash)
                .putString(KEY__MIGRATE_SAS_KEY, key)
                .apply()

        subjectRecordChanged.onNext(true)
    }

    fun hasRecord(): Boolean {
        return hasPrefs()
    }

    fun isMigrateRecord(recordHash: Int): Boolean {
        if (!hasPrefs()) return false
        // getInt returns 0 when the hash key is absent, so a non-empty file without a hash matches
        // a recordHash of 0.
        return getRecordHash()?.let { it == recordHash } ?: false
    }
    // end region

    // region migrate record
    fun getRecordHash(): Int? {
        if (!hasPrefs()) return null
        return getPreferences().getInt(KEY__MIGRATE_RECORD_HASH, 0)
    }

    fun setSnsSite(snsSite: String?) {
        // The setters do nothing until addMigrateData has written the file, so they must run after
        // it.
        if (!hasPrefs()) return
        getPreferences().edit()
                .run {
                    putString(KEY__MIGRATE_SNS_SITE, snsSite)
                    apply()
                }
    }

    fun getSnsSite(recordHash: Int): String? {
        if (!isMigrateRecord(recordHash)) return null
        return getPreferences().getString(KEY__MIGRATE_SNS_SITE, null)
    }

    fun setDsToken(dsToken: String?) {
        if (!hasPrefs()) return
        getPreferences().edit()
                .run {
                    putString(KEY__MIGRATE_DS_TOKEN, dsToken)
                    apply()
                }
    }

    fun getDsToken(recordHash: Int): String? {
        if (!isMigrateRecord(recordHash)) return null
        return getPreferences().getString(KEY__MIGRATE_DS_TOKEN, null)
    }

    fun getKey(): String? {
        if (!hasPrefs()) return null
        return getPreferences().getString(KEY__MIGRATE_SAS_KEY, null)
    }
    // end region

    // region non-migrate record
    fun setUnreadCount(count: Int) {
        if (!hasPrefs()) return
        getPreferences().edit()
                .run {
                    putInt(KEY__MIGRATE_UNREAD_COUNT, count)
                    apply()
                }

        subjectRecordChanged.onNext(true)
    }

    fun getUnreadCount(recordHash: Int): Int? {
        if (!isMigrateRecord(recordHash)) return null
        return getUnreadCount()
    }

    /**
     * Whether a record exists that belongs to another account than the one with the given
     * record hash, and that record has a positive unread count.
     */
    fun isWithOtherUnread(recordHash: Int): Boolean {
        // True only when a record exists, its hash differs from recordHash, and its stored count
        // is above 0.
        return hasRecord() && !isMigrateRecord(recordHash) && (getUnreadCount() ?: 0) > 0
    }

    private fun getUnreadCount(): Int? {
        if (!hasPrefs()) return null
        return getPreferences().getInt(KEY__MIGRATE_UNREAD_COUNT, 0)
    }
    // end region

    @Synchronized
    fun deletePrefsFile(): Boolean {
        // Clearing the cached instance first makes later reads in this process see no entries even
        // if the file deletion fails. deleteSharedPreferences needs API 24.
        getPreferences().edit().clear().apply()

        subjectRecordChanged.onNext(true)

        return context.deleteSharedPreferences(PREF__NAME)
    }

    private fun hasPrefs(): Boolean {
        // Builds the path of the preferences XML in the shared_prefs directory next to the files
        // directory.
        val dir = File(context.filesDir.parent, "shared_prefs")
        val targetFile = File(dir, "$PREF__NAME.xml")

        // A file left empty by the clear counts as no record.
        return targetFile.isFile && getPreferences().all.isNotEmpty()
    }
}
