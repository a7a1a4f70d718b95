/*
 * Reads and writes SharedPreferences kept in a separate file for each account. The file name comes
 * from Common.getAccountPath, built from the active account or from a HistoryRecord's or
 * WorkEnvironment's address, account and HTTPS flag. Every get/put helper looks up the current
 * account's file on each call, so its result follows whichever account is active at that moment.
 * The clear overloads and the public getAccountPreference overloads target one given account
 * instead.
 */
package com.zalvono.dsmail.model.preference

import android.content.Context
import android.content.SharedPreferences
import com.zalvono.dsmail.App
import com.zalvono.dsmail.Common
import com.zalvono.dsmail.ext.getList
import com.zalvono.dsmail.ext.putList
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord

object AccountPreferenceHelper {

    private val mContext: Context
        get() = App.getContext()

    /**
     * A getter, not a cached field: it is looked up on every access, so an account switch takes
     * effect at once.
     */
    private val currentAccountPreference: SharedPreferences
        get() =  getAccountPreference(Common.getAccountPath())

    fun getAccountPreference(historyRecord: HistoryRecord): SharedPreferences {
        return getAccountPreference(Common.getAccountPath(historyRecord.userInputAddress, historyRecord.account, historyRecord.isHttps))
    }

    fun getAccountPreference(workEnvironment: WorkEnvironment): SharedPreferences {
        return getAccountPreference(Common.getAccountPath(workEnvironment.address, workEnvironment.account, workEnvironment.useHttps()))
    }

    /**
     * Private mode limits the file to this app.
     */
    private fun getAccountPreference(preferenceName: String): SharedPreferences {
        return mContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
    }

    fun putString(key: String, value: String?) {
        // apply() updates memory at once and writes to disk asynchronously, so an immediate read
        // sees the new value.
        currentAccountPreference.edit().apply {
            putString(key, value)
            apply()
        }
    }

    fun getString(key: String, defaultValue: String?): String? {
        return currentAccountPreference.getString(key, defaultValue)
    }

    fun putBoolean(key: String, value: Boolean) {
        currentAccountPreference.edit().apply {
            putBoolean(key, value)
            apply()
        }
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return currentAccountPreference.getBoolean(key, defaultValue)
    }

    fun putInt(key: String, value: Int) {
        currentAccountPreference.edit().apply {
            putInt(key, value)
            apply()
        }
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return currentAccountPreference.getInt(key, defaultValue)
    }

    fun putLong(key: String, value: Long) {
        currentAccountPreference.edit().apply {
            putLong(key, value)
            apply()
        }
    }

    fun getLong(key: String, defaultValue: Long): Long {
        return currentAccountPreference.getLong(key, defaultValue)
    }

    /**
     * Conversion of the list is left to the putList/getList extensions on the editor and on
     * SharedPreferences.
     */
    fun <T> putList(key: String, value: List<T>) {
        currentAccountPreference.edit().apply {
            putList(key, value)
            apply()
        }
    }

    fun <T> getList(key: String, clazz: Class<T>): List<T> {
        return currentAccountPreference.getList(key, clazz)
    }

    fun contains(key: String): Boolean {
        return currentAccountPreference.contains(key)
    }

    /**
     * Removes every key in that account's file, whichever account is current.
     */
    fun clear(historyRecord: HistoryRecord) {
        getAccountPreference(historyRecord).edit().apply {
            clear()
            apply()
        }
    }

    fun clear(workEnvironment: WorkEnvironment) {
        getAccountPreference(workEnvironment).edit().apply {
            clear()
            apply()
        }
    }
}
