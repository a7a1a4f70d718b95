/*
 * Keeps a running byte count of the message and calendar event cache dirs and trims that count
 * against a limit stored in the preferences. Every change to size runs as a task on one
 * single-thread executor, so updates, trims and clears run in the order they were submitted and
 * never overlap. After each change, the new value is posted through the Handler to subscribers of
 * getObservableCacheSizeChanged.
 */
package com.zalvono.dsmail.model.runtime

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import androidx.preference.PreferenceManager
import com.zalvono.dsmail.Common
import com.zalvono.dsmail.model.calendar.data.CalendarEventAttachment
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.dsmail.util.file.FileUtilities
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.util.concurrent.Executors
import kotlin.math.sign

/**
 * Keeps track of the total size of the local message and calendar event dirs
 * and removes the least recently modified entries when it exceeds the cache
 * limit set in the preferences (in KB, default 100000, 0 means no limit).
 * Size changes are reported on the UI thread.
 */
class CacheDirHelper(private val context: Context) {

    /**
     * Bound to the looper of the thread that constructs the helper, so notifications run on that
     * thread.
     */
    private val handler = Handler()
    private val executorService = Executors.newSingleThreadExecutor()
    private val subjectCacheSizeChanged = PublishSubject.create<Long>()
    /**
     * This can fire on any thread that edits the preference, but checkSize queues its work on the
     * executor, so a lowered limit is applied in order with pending size updates.
     */
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        when (key) {
            "set_cache_limit" -> checkSize()
        }
    }

    /**
     * Holds bytes, not KB. It is written only inside executor tasks, so readers on other threads
     * may see a stale value.
     */
    var size: Long = 0L
        private set

    companion object {
        private const val LOG_TAG = "CacheDirHelper"
    }

    init {
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(listener)
    }

    fun getObservableCacheSizeChanged(): Observable<Long> = subjectCacheSizeChanged

    private fun notifyCacheSizeChangedOnUiThread() {
        // size is read when the posted runnable runs, not when it is posted, so the value sent can
        // already include later executor updates.
        handler.post { subjectCacheSizeChanged.onNext(size) }
    }

    /**
     * Recomputes the cache size from the dirs on the background thread.
     */
    fun syncSize() {
        executorService.submit {
            // Counts the message and calendar event roots, while getTouchableDirs removes entries
            // from the message and calendar attachment roots.
            val totalSize = getRootDirs().sumOf { FileUtilities.dirSize(it) }
            size = totalSize
            notifyCacheSizeChangedOnUiThread()
        }
    }

    fun increaseSize(sizeOffset: Long) {
        executorService.submit {
            size += sizeOffset
            notifyCacheSizeChangedOnUiThread()
            // Queues a separate task, so the trim runs only after this increment has been applied
            // and notified.
            checkSize()
        }
    }

    fun decreaseSize(sizeOffset: Long) {
        executorService.submit {
            size -= sizeOffset
            notifyCacheSizeChangedOnUiThread()
        }
    }


    private fun getSizeLimit(): Long {
        val prefSizeLimit = PreferenceManager
                .getDefaultSharedPreferences(context)
                .getString("set_cache_limit", "100000")?:"100000"
        // Converts KB to bytes: the default 100000 gives 100000 * 1024 = 102400000.
        return prefSizeLimit.toInt() * 1024L
    }

    private fun getRootDirs(): List<File> {
        val messageRootDirList = Common.getMessagesRootDirList(context)
        val calendarEventRootDirList = Common.getCalendarEventsRootDirList(context)
        return messageRootDirList + calendarEventRootDirList
    }

    /**
     * Entries directly under the message and calendar attachment root dirs;
     * these are the units removed when the cache exceeds its limit.
     */
    private fun getTouchableDirs(): List<File> {
        val messageRootDirList = Common.getMessagesRootDirList(context)
        val calendarAttachmentRootDirList = Common.getCalendarAttachmentRootDirList(context)
        return (messageRootDirList + calendarAttachmentRootDirList)
                .flatMap { it.listFiles()?.asList() ?: emptyList() }
    }

    /**
     * Removes the oldest touchable dirs (by last modified time) until the size fits the limit.
     */
    private fun checkSize() {
        executorService.submit {
            val sizeLimit = getSizeLimit()
            // A limit of 0 turns trimming off completely.
            if (sizeLimit == 0L) {
                return@submit
            } else if (size > sizeLimit) {
                val fileLastModifiedPairList = getTouchableDirs().map { file -> file.lastModified() to file }
                // Sorts in ascending order of last-modified time: entries at 100 and 300 give
                // sign(-200) = -1, so the entry at 100 is removed first.
                fileLastModifiedPairList.sortedWith(Comparator { o1, o2 ->
                    (o1.first - o2.first).sign
                }).forEach {
                    if (size > sizeLimit) {
                        // Subtracts the byte count that the removal reports, and that count is
                        // what ends the loop.
                        val removeSize = FileUtilities.removeDirRecursively(it.second)
                        size -= removeSize
                    } else {
                        // This skips only the current entry, but size never grows inside the loop,
                        // so every later entry is skipped as well once the cache fits.
                        return@forEach
                    }
                }
                notifyCacheSizeChangedOnUiThread()
            }
        }
    }

    fun clearCache() {
        executorService.submit {
            getRootDirs().forEach {
                if (!it.exists()) {
                    LogUtil.e(LOG_TAG, "Try to clear the cache folder: " + it.path + ", but it doesn't exist")
                } else {
                    FileUtilities.removeDirRecursively(it)
                }
            }
            // Reset to 0 even when a root dir was missing.
            size = 0
            notifyCacheSizeChangedOnUiThread()
        }
    }

    fun touchMessageDir(messageId: Long) {
        touchDir(Common.getMessageFilesDir(context, messageId))
    }

    fun touchCalendarAttachmentDir(attachment: CalendarEventAttachment) {
        val downloadDir = CalendarEventAttachment.getDownloadDir(attachment)
        touchDir(downloadDir)
    }

    /**
     * Touching refreshes an entry's last-modified time, which moves it later in checkSize's
     * removal order. Failures are logged and swallowed so callers are not interrupted.
     */
    private fun touchDir(dir: File) {
        try {
            FileUtilities.touchIfExists(dir)
        } catch (e: IllegalArgumentException) {
            LogUtil.e(LOG_TAG, "touch failed.", e)
        } catch (e: SecurityException) {
            LogUtil.e(LOG_TAG, "touch failed.", e)
        }
    }
}
