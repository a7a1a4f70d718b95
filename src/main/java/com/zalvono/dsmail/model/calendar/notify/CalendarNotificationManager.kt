/*
 * Receives calendar alarms, non-alarm pushes and daily notifications, drops stale or repeated
 * alarms and passes the rest to CalNotificationDisplayManager. Remote and local alarms both go
 * through handleNewAlarm. It skips an alarm whose event hash was recorded in the last 30 seconds,
 * prunes expired records, records the new one and shows it. The record map is loaded from a JSON
 * file at construction and guarded by a read-write lock. It is written back on an IO thread after
 * each new record.
 */
package com.zalvono.dsmail.model.calendar.notify

import android.content.Context
import com.zalvono.dsmail.Common
import com.zalvono.dsmail.model.calendar.CalendarPreferenceUtils
import com.zalvono.dsmail.model.notification.CalNotificationDisplayManager
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.dsmail.util.time.TimeUtil
import com.zalvono.sylib.util.ObjectFileUtilities
import com.zalvono.sylibx.applog.core.SyLog
import com.google.gson.reflect.TypeToken
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

class CalendarNotificationManager(private val context: Context) {

    companion object {
        private const val LOG_TAG = "CalendarNotificationManager"

        /**
         * Both the remote-alarm lateness limit and the record lifetime, converted to 30,000 ms
         * below.
         */
        private const val REMOTE_ALARM_IN_ADVANCE_SECOND = 30L

        /**
         * Records older than now minus this count as expired. A remote alarm whose time is older
         * than that is dropped.
         */
        private val RECORD_VALIDITY_PERIOD = TimeUnit.SECONDS
            .toMillis(REMOTE_ALARM_IN_ADVANCE_SECOND)
        /**
         * Local alarms and daily notifications up to 86,400,000 ms late are still shown.
         */
        private val LOCAL_ALARM_VALIDITY_PERIOD = TimeUnit.DAYS
            .toMillis(1L)

        /**
         * Accepts any time from one day ago onward, future times included. With now = 100,000,000,
         * anything from 13,600,000 passes. Rejections are logged to both loggers.
         */
        private fun checkInLocalAlarmValidPeriod(timeMillis: Long, alarmInfoForLog: String): Boolean {
            val now = TimeUtil.getCurrentTimeMillis()
            val inValidPeriod = timeMillis >= (now - LOCAL_ALARM_VALIDITY_PERIOD)
            if (!inValidPeriod) {
                SyLog.e(
                    "[calendar push] $alarmInfoForLog " +
                            "out of valid period: expected = $timeMillis, now = $now",
                )
                LogUtil.e(
                    LOG_TAG, "$alarmInfoForLog " +
                            "out of valid period: expected = $timeMillis, now = $now",
                )
            }
            return inValidPeriod
        }

        /**
         * Strictly older only: a time of exactly now - 30,000 still counts as valid.
         */
        private fun isOutOfRecordValidPeriod(timeMillis: Long): Boolean =
            timeMillis < (TimeUtil.getCurrentTimeMillis() - RECORD_VALIDITY_PERIOD)
    }

    private val mapLock = ReentrantReadWriteLock()

    /**
     * Each save request carries a timestamp, and the subject keeps the latest one so the
     * subscriber can tell superseded requests apart.
     */
    private val subjectOnSaveMap = BehaviorSubject.create<Long>()
    private val disposableOnSaveMap: Disposable

    val notificationDisplayManager: CalNotificationDisplayManager = CalNotificationDisplayManager.getInstance(context)

    private val receivedAlarmMap: MutableMap<Int, Long>

    init {
        // Loaded before the save subscription exists. If the file yields null, the map starts
        // empty.
        receivedAlarmMap = loadReceivedAlarmMap(context)

        // Only the latest save request is written to disk.
        disposableOnSaveMap = subjectOnSaveMap
            .observeOn(Schedulers.io())
            .subscribe { value ->
                if (value != this.subjectOnSaveMap.value) {
                    // A newer timestamp has replaced this one, and that newer request writes the
                    // map itself.
                    return@subscribe
                }

                // Runs on the IO scheduler and takes the read lock inside, so it can overlap
                // lookups but not record updates.
                saveReceivedAlarmMap(context)
            }
    }

    /**
     * Remote alarms get the 30-second lateness check and duplicate filtering. Every other remote
     * type is shown at once, with no record kept.
     */
    fun handleRemoteNotifyInfo(notifyInfo: CalendarRemoteNotifyInfo) {
        when (notifyInfo) {
            is CalendarRemoteAlarmInfo -> {
                SyLog.i("[calendar push] handleRemoteNotifyInfo: hashByEvent = ${notifyInfo.hashByEvent()}")

                // For example, alarmEpochMillis = now - 31,000 is only logged, while now - 29,000
                // goes on to be shown.
                if (isOutOfRecordValidPeriod(notifyInfo.alarmEpochMillis)) {
                    SyLog.i(
                        "[calendar push] remote alarm ${notifyInfo.hashByEvent()} " +
                                "out of valid period: expected = ${notifyInfo.alarmEpochMillis}, " +
                                "now = ${TimeUtil.getCurrentTimeMillis()}",
                    )
                } else {
                    handleNewAlarm(notifyInfo)
                }
            }
            else -> {
                SyLog.i(
                    "[calendar push] handleRemoteNotifyInfo: non alarm",
                )
                notificationDisplayManager.showNonAlarmNotification(notifyInfo)
            }
        }
    }

    /**
     * Local alarms get the looser one-day window, then the same duplicate filtering as remote
     * ones.
     */
    fun handleLocalNewAlarm(calendarAlarmInfo: CalendarLocalAlarmInfo) {
        val hashByEvent = calendarAlarmInfo.hashByEvent()
        val alarmEpochMillis = calendarAlarmInfo.alarmEpochMillis
        SyLog.i(
            "[calendar push] handleLocalNewAlarm: hashByEvent = $hashByEvent " +
                    "(alarmEpochMillis = $alarmEpochMillis)",
        )
        if (checkInLocalAlarmValidPeriod(calendarAlarmInfo.alarmEpochMillis, "local alarm $hashByEvent")) {
            handleNewAlarm(calendarAlarmInfo)
        }
    }

    /**
     * Synchronized so that check, prune and record happen as one step per instance. Two
     * simultaneous deliveries of one hash therefore cannot both pass the record check.
     */
    @Synchronized
    private fun handleNewAlarm(calendarAlarmInfo: CalendarAlarmIdentifyInfo) {
        // Alarms are told apart only by this hash, so any two alarms with equal hashes show once
        // within 30 s.
        val hashByEvent = calendarAlarmInfo.hashByEvent()

        if (isWithValidRecord(hashByEvent)) {
            SyLog.i(
                "[calendar push] alarm $hashByEvent " +
                        "canceled, since it is already with valid record",
            )
            return
        }

        // Keeps old hashes from piling up in the persisted map. The returned flag is ignored.
        clearInvalidRecords()

        val now = System.currentTimeMillis()
        // Release held read locks before taking the write lock, then restore them.
        val readLock = mapLock.readLock()
        // ReentrantReadWriteLock cannot upgrade a read lock, so lock() would block forever while
        // this thread still holds read locks. If the thread already owns the write lock, nothing
        // is released, since the write lock is reentrant.
        val holdCount = if (mapLock.writeHoldCount == 0) mapLock.readHoldCount else 0
        for (i in 0 until holdCount) {
            readLock.unlock()
        }
        val writeLock = mapLock.writeLock()
        writeLock.lock()
        try {
            receivedAlarmMap[hashByEvent] = now
        } finally {
            // Read locks are taken back before the write lock is released, which the write owner
            // is allowed to do. This restores the caller's hold count.
            for (i in 0 until holdCount) {
                readLock.lock()
            }
            writeLock.unlock()
        }
        // The record time also serves as the token the save subscriber compares.
        subjectOnSaveMap.onNext(now)

        // Shown only after the record is stored, so a repeat arriving next finds it.
        notificationDisplayManager.showAlarmNotification(calendarAlarmInfo)
    }

    /**
     * dailyNotifyTime appears only in the log. Daily notifications keep no record, so repeats are
     * not filtered.
     */
    fun handleDailyNotifyInfo(notifyInfo: CalendarDailyNotifyInfo) {
        val dailyNotifyTime = CalendarPreferenceUtils.getDailyNotifyTime()

        // Whole seconds become milliseconds: epoch second 1,700 gives 1,700,000.
        val alarmTimeMillis = TimeUnit.SECONDS.toMillis(notifyInfo.expectedAlarmTime.toEpochSecond())
        SyLog.i(
            "[calendar push] handleDailyNotifyInfo: ${notifyInfo.dsAccountId} " +
                    "(alarmEpochMillis = $alarmTimeMillis, dailyNotifyTime = $dailyNotifyTime)",
        )
        if (checkInLocalAlarmValidPeriod(alarmTimeMillis, "daily notify")) {
            notificationDisplayManager.showDailyNotification(notifyInfo)
        }
    }

    /**
     * Returns false for an unknown hash. Otherwise returns true if the hash was recorded within
     * the last 30 s.
     */
    private fun isWithValidRecord(alarmHash: Int): Boolean {
        mapLock.readLock().withLock {
            val time = receivedAlarmMap[alarmHash] ?: return false
            return !isOutOfRecordValidPeriod(time)
        }
    }

    /**
     * Uses the same read-lock release and restore as handleNewAlarm. Returns whether any entry was
     * removed.
     */
    private fun clearInvalidRecords(): Boolean {
        val readLock = mapLock.readLock()
        val holdCount = if (mapLock.writeHoldCount == 0) mapLock.readHoldCount else 0
        for (i in 0 until holdCount) {
            readLock.unlock()
        }
        val writeLock = mapLock.writeLock()
        writeLock.lock()
        try {
            // removeIf on the entry view removes the entries from the map itself.
            return receivedAlarmMap.entries.removeIf {
                isOutOfRecordValidPeriod(it.value)
            }
        } finally {
            for (i in 0 until holdCount) {
                readLock.lock()
            }
            writeLock.unlock()
        }
    }

    /**
     * The Map<Int, Long> type token tells Gson to read keys and values as numbers.
     */
    private fun loadReceivedAlarmMap(context: Context): MutableMap<Int, Long> {
        return ObjectFileUtilities.loadObjectByJsonFile<MutableMap<Int, Long>>(
            Common.getReceivedAlarmMap(context),
            object : TypeToken<Map<Int, Long>>() {}.type,
        ) ?: mutableMapOf()
    }

    /**
     * Writes under the read lock so no record update changes the map during serialization.
     */
    private fun saveReceivedAlarmMap(context: Context) {
        mapLock.readLock().withLock {
            ObjectFileUtilities.saveObjectToJsonFile(
                Common.getReceivedAlarmMap(context),
                receivedAlarmMap,
                object : TypeToken<Map<Int, Long>>() {}.type,
            )
        }
    }
}
