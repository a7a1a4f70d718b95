/*
 * Tracks, per account, the newest lastModifiedTime seen for each thread source: all threads,
 * starred threads, each mailbox and each label. setLastModifiedTime stores the maximum of a
 * fetched thread list under the key for the source's kind. getLastModifiedTime reads it back and
 * returns 0 when nothing is stored. All and star are single Long values. Mailboxes and labels each
 * use one JSON-encoded map keyed by id.
 */
package com.zalvono.dsmail.model.preference

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo
import com.zalvono.dsmail.model.data.thread.ThreadInfoForDb

object LastModifiedTimeUtils {

    private val gson = Gson()

    fun setLastModifiedTime(dataSourceInfo: DataSourceInfo, threadList: List<ThreadInfoForDb>) {
        // An empty list gives null and nothing is written. For example, times 5, 9 and 7 store 9.
        val lastModifiedTime: Long? = threadList.map { it.lastModifiedTime }.maxOrNull()
        if (lastModifiedTime != null) {
            // The flags are checked in this order, so the first matching flag picks the key. A
            // source that matches none is not recorded.
            if (dataSourceInfo.isForAll) {
                setLastModifiedTimeOfAll(lastModifiedTime)
            } else if (dataSourceInfo.isForMailbox) {
                setLastModifiedTimeOfMailbox(dataSourceInfo.mailboxId, lastModifiedTime)
            } else if (dataSourceInfo.isForLabel) {
                setLastModifiedTimeOfLabel(dataSourceInfo.labelId, lastModifiedTime)
            } else if (dataSourceInfo.isForStar) {
                setLastModifiedTimeOfStar(lastModifiedTime)
            }
        }
    }

    private const val KEY_LAST_MODIFIED_TIME_OF_ALL = "last_modified_time_of_all"
    private const val KEY_LAST_MODIFIED_TIME_OF_STAR = "last_modified_time_of_star"
    private const val KEY_LAST_MODIFIED_TIME_OF_MAILBOXES = "last_modified_time_of_mailboxes"
    private const val KEY_LAST_MODIFIED_TIME_OF_LABELS = "last_modified_time_of_labels"

    private fun setLastModifiedTimeOfAll(lastModifiedTime: Long) {
        AccountPreferenceHelper.putLong(KEY_LAST_MODIFIED_TIME_OF_ALL, lastModifiedTime)
    }

    private fun setLastModifiedTimeOfStar(lastModifiedTime: Long) {
        AccountPreferenceHelper.putLong(KEY_LAST_MODIFIED_TIME_OF_STAR, lastModifiedTime)
    }

    /**
     * The map update reads, changes and rewrites one string. Locking the object monitor, which the
     * label update shares, keeps two concurrent updates from losing an entry.
     */
    @Synchronized
    private fun setLastModifiedTimeOfMailbox(mailboxId: Int, lastModifiedTime: Long) {
        setLastModifiedTimeOfMap(KEY_LAST_MODIFIED_TIME_OF_MAILBOXES, mailboxId, lastModifiedTime)
    }

    @Synchronized
    private fun setLastModifiedTimeOfLabel(labelId: Int, lastModifiedTime: Long) {
        setLastModifiedTimeOfMap(KEY_LAST_MODIFIED_TIME_OF_LABELS, labelId, lastModifiedTime)
    }

    /**
     * Loads the whole map, sets the entry for recordKey and writes it all back. For example, {3:
     * 100} plus id 5 at 200 becomes {3: 100, 5: 200}.
     */
    private fun setLastModifiedTimeOfMap(recordFieldName: String, recordKey: Int, lastModifiedTime: Long) {
        val map = getLastModifiedTimeMap(recordFieldName).apply {
            put(recordKey, lastModifiedTime)
        }
        AccountPreferenceHelper.putString(recordFieldName, gson.toJson(map))
    }

    fun getLastModifiedTime(dataSourceInfo: DataSourceInfo) : Long {
        return when {
            dataSourceInfo.isForAll -> {
                getLastModifiedTimeOfAll()
            }
            dataSourceInfo.isForMailbox -> {
                // A missing id reads as 0, like an absent single key.
                getLastModifiedTimeOfMailbox().getOrDefault(dataSourceInfo.mailboxId, 0)
            }
            dataSourceInfo.isForLabel -> {
                getLastModifiedTimeOfLabel().getOrDefault(dataSourceInfo.labelId, 0)
            }
            dataSourceInfo.isForStar -> {
                getLastModifiedTimeOfStar()
            }
            else -> {
                0
            }
        }
    }

    private fun getLastModifiedTimeOfAll() : Long {
        return AccountPreferenceHelper.getLong(KEY_LAST_MODIFIED_TIME_OF_ALL, 0)
    }

    private fun getLastModifiedTimeOfStar() : Long {
        return AccountPreferenceHelper.getLong(KEY_LAST_MODIFIED_TIME_OF_STAR, 0)
    }

    private fun getLastModifiedTimeOfMailbox() : MutableMap<Int, Long> {
        return getLastModifiedTimeMap(KEY_LAST_MODIFIED_TIME_OF_MAILBOXES)
    }

    private fun getLastModifiedTimeOfLabel() : MutableMap<Int, Long> {
        return getLastModifiedTimeMap(KEY_LAST_MODIFIED_TIME_OF_LABELS)
    }

    private fun getLastModifiedTimeMap(recordFieldName: String) : MutableMap<Int, Long> {
        val jsonString = AccountPreferenceHelper.getString(recordFieldName, null)
        // The TypeToken keeps the generic type, so Gson turns the JSON object's string keys into
        // Int.
        val recordMapType = object : TypeToken<Map<Int, Long>>() {}.type
        // A null string for an absent key makes Gson return null, which becomes an empty map.
        return gson.fromJson(jsonString, recordMapType) ?: mutableMapOf()
    }
}
