/*
 * Schedules calendar push alarms through AlarmManager for the current calendar account: one
 * optional daily summary and one broadcast for each computed event alarm. Each scheduling pass
 * writes a fresh millisecond tag to a private preference file and puts that tag into every intent
 * it builds. isValidTag accepts only the latest tag, so a receiver can reject alarms from an older
 * pass or from after cancelScheduleAlarms. The same file holds one-shot flags for the
 * switch-account alert and the exact-alarm request, while the all-day time zone is kept in account
 * preferences.
 */
package com.zalvono.dsmail.model.calendar.notify

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.calendar.CalendarPluginUtils
import com.zalvono.dsmail.model.calendar.CalendarPreferenceUtils
import com.zalvono.dsmail.model.notification.NotificationType
import com.zalvono.dsmail.model.preference.AccountPreferenceHelper
import com.zalvono.dsmail.model.push.record.PushRecordHelper
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.providers.calendar.CalendarAlarmUtils
import com.zalvono.dsmail.providers.calendar.CalendarEventUtils
import com.zalvono.dsmail.receivers.CalendarEventReceiver
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.dsmail.util.time.TimeUtil
import com.zalvono.sylibx.applog.core.SyLog
import java.time.ZonedDateTime
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object CalendarAlarmHelper {

    private const val LOG_TAG = "CalendarAlarmHelper"

    private const val PREFERENCE_NAME = "calendar_alarm"
    private const val PREFERENCE_KEY__ALARM_TAG = "alarm_tag"
    private const val PREFERENCE_KEY__SHOW_SWITCH_ACCOUNT_ALERT = "show_switch_account_alert"
    private const val KEY__REQUEST_EXACT_ALARM_PERMISSION_ON_SET_NOTIFY =
        "request_exact_alarm_permission_on_set_notify"

    /**
     * Fixed request code, so each pass re-registers the daily notify under the same PendingIntent.
     */
    private const val REQUEST_CODE__DAILY = 0x20000001
    /**
     * Event alarms use this base plus their list index; the two bases are 0x10000000 apart, so an
     * event code reaches the daily code only after that many alarms.
     */
    private const val REQUEST_CODE__ALARM_BASE = 0x10000001

    /**
     * The preference file is fetched again on every access rather than cached.
     */
    private val sharedPreferences: SharedPreferences
        get() = App.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)

    /**
     * The existence check makes the result false after cancelScheduleAlarms, even when tag is 0,
     * which is the getLong default.
     */
    fun isValidTag(tag: Long): Boolean {
        if (!existScheduledAlarms()) return false
        return tag == currentAlarmTag
    }

    private fun existScheduledAlarms(): Boolean {
        return sharedPreferences.contains(PREFERENCE_KEY__ALARM_TAG)
    }

    private val currentAlarmTag: Long
        get() {
            return sharedPreferences.getLong(PREFERENCE_KEY__ALARM_TAG, 0L)
        }

    /**
     * The new tag is the current time in millis; apply updates the in-memory preferences at once,
     * so later reads in this process already see it.
     */
    private fun resetCurrentAlarmTag(): Long {
        return TimeUtil.getCurrentTimeMillis().also {
            sharedPreferences.edit().putLong(PREFERENCE_KEY__ALARM_TAG, it).apply()
        }
    }

    @JvmStatic
    fun cancelScheduleAlarms() {
        // Only the tag is removed; alarms already handed to AlarmManager stay registered, but
        // their broadcasts then fail isValidTag.
        sharedPreferences.edit().remove(PREFERENCE_KEY__ALARM_TAG).apply()
        SyLog.i("[calendar push] cancelScheduleAlarms")
    }

    private const val PREFERENCE_KEY__TIME_ZONE_FOR_ALL_DAY = "time_zone_for_all_day"
    /**
     * Falls back to the device's default zone id both when the key is missing and when the helper
     * returns null.
     */
    fun getTimeZoneForAllDay(): String {
        val defaultId = TimeZone.getDefault().id
        return AccountPreferenceHelper.getString(PREFERENCE_KEY__TIME_ZONE_FOR_ALL_DAY, defaultId) ?: defaultId
    }

    fun setTimeZoneForAllDay(timeZone: String) {
        AccountPreferenceHelper.putString(PREFERENCE_KEY__TIME_ZONE_FOR_ALL_DAY, timeZone)
    }

    /**
     * Returns true at most once while alarms exist, because the true branch also stores false;
     * with no scheduled alarms, short-circuiting leaves the flag unconsumed, and this object never
     * sets it back to true.
     */
    fun needShowAlertOnSwitchAccount(): Boolean {
        return sharedPreferences.let {
            existScheduledAlarms()
                    && it.getBoolean(PREFERENCE_KEY__SHOW_SWITCH_ACCOUNT_ALERT, true)
                    && it.edit().putBoolean(PREFERENCE_KEY__SHOW_SWITCH_ACCOUNT_ALERT, false)
                .apply().let { true }
        }
    }

    /**
     * Reads true until setNeedRequestExactAlarmOnSetNotify stores a value.
     */
    fun needRequestExactAlarmOnSetNotify(): Boolean {
        return sharedPreferences.getBoolean(
            KEY__REQUEST_EXACT_ALARM_PERMISSION_ON_SET_NOTIFY,
            true
        )
    }

    fun setNeedRequestExactAlarmOnSetNotify(needRequest: Boolean) {
        sharedPreferences.edit()
            .putBoolean(KEY__REQUEST_EXACT_ALARM_PERMISSION_ON_SET_NOTIFY, needRequest).apply()
    }

    /**
     * Register the notifications, daily notify and event alarms.
     */
    fun scheduleAlarms(context: Context) {
        // These early returns leave the stored tag untouched, so alarms from the last pass stay
        // valid.
        if (!CalendarPluginUtils.isCalendarPluginEnabled) return
        val dsAccountId = PushRecordHelper.getCurrentDsAccountId(NotificationType.CALENDAR.packageName) ?: return
        // This is null when the daily notify is disabled or no time is stored, and then no daily
        // info is computed.
        val nextDailyNotifyTime = getNextDailyNotifyTime()
        val dailyNotifyInfo = nextDailyNotifyTime?.let {
            CalendarEventUtils.computeDailyNotifyInfo(context, dsAccountId, it)
        }
        val alarmList = CalendarAlarmUtils.computeAlarmInfoList(context, dsAccountId)
        // With nothing to schedule, dropping the tag makes every earlier alarm invalid.
        if (dailyNotifyInfo == null && alarmList.isEmpty()) {
            cancelScheduleAlarms()
            return
        }

        // If no AlarmManager is available, the method returns before resetting the tag, so the
        // previous pass stays valid.
        val alarmManager = getAlarmManager(context) ?: return

        // The tag is reset before any intent is built, so every intent in this pass carries the
        // new tag and older ones stop matching.
        val tag = resetCurrentAlarmTag()

        // A single reference instant is used for the expiry check of every alarm in this pass.
        val currentTimeMillis = TimeUtil.getCurrentTimeMillis()

        try {
            if (dailyNotifyInfo != null) {
                val intent = CalendarEventReceiver.getNotifyCalendarDailyIntent(
                    context = context,
                    notifyInfo = dailyNotifyInfo,
                    tag = tag,
                )
                // The !! holds because dailyNotifyInfo is non-null only when nextDailyNotifyTime
                // was; toEpochSecond drops sub-second parts, so 1700000000 s becomes 1700000000000
                // ms.
                val alarmEpochMillis =
                    TimeUnit.SECONDS.toMillis(nextDailyNotifyTime!!.toEpochSecond())
                registerAlarm(
                    context = context,
                    alarmManager = alarmManager,
                    intent = intent,
                    requestCode = REQUEST_CODE__DAILY,
                    alarmEpochMillis = alarmEpochMillis,
                    currentTimeMillis = currentTimeMillis,
                    type = "daily notify ($nextDailyNotifyTime)",
                )
                SyLog.i("[calendar push] register daily notify at $alarmEpochMillis ($nextDailyNotifyTime)")
            }
            // Alarm i gets request code ALARM_BASE + i, so the third alarm gets 0x10000003; if a
            // later pass has fewer alarms, the higher codes from earlier passes stay registered
            // but carry a stale tag.
            alarmList.forEachIndexed { index, info ->
                val intent = CalendarEventReceiver.getNotifyCalendarEventIntent(
                    context = context,
                    alarmInfo = info,
                    tag = tag,
                )
                registerAlarm(
                    context = context,
                    alarmManager = alarmManager,
                    intent = intent,
                    requestCode = REQUEST_CODE__ALARM_BASE + index,
                    alarmEpochMillis = info.alarmEpochMillis,
                    currentTimeMillis = currentTimeMillis,
                    type = "event alarm",
                )
            }
            SyLog.i("[calendar push] $dsAccountId registerAlarm: tag = $tag, alarm size = ${alarmList.size}, with dailyNotifyInfo: ${dailyNotifyInfo != null}")
        } catch (e: Exception) {
            logScheduleFailed(
                dsAccountId = dsAccountId,
                alarmSize = alarmList.size,
                withDailyNotifyInfo = dailyNotifyInfo != null,
                e = e,
            )
        }
    }

    private fun registerAlarm(
        context: Context,
        alarmManager: AlarmManager,
        intent: Intent,
        requestCode: Int,
        alarmEpochMillis: Long,
        currentTimeMillis: Long,
        type: String,
    ) {
        // Past times are logged and skipped: with an alarm at 1000 and current at 2000 nothing is
        // set, but a time equal to current still registers.
        if (alarmEpochMillis < currentTimeMillis) {
            logExpiredAlarm(
                alarmEpochMillis = alarmEpochMillis,
                currentTimeMillis = currentTimeMillis,
                type = type,
            )
            return
        }
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so the new tag takes effect.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Before Android 12, exact alarms need no runtime check; from 12 on, if the permission is
        // missing the alarm is skipped without a log.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                alarmEpochMillis,
                pendingIntent
            )
        }
    }

    private fun logExpiredAlarm(alarmEpochMillis: Long, currentTimeMillis: Long, type: String) {
        SyLog.e("[calendar push] skip expired $type: $alarmEpochMillis, current = $currentTimeMillis")
        LogUtil.e(
            LOG_TAG,
            "register $type with expired time: alarmEpochMillis = $alarmEpochMillis, current = $currentTimeMillis"
        )
    }

    private fun logScheduleFailed(
        dsAccountId: String,
        alarmSize: Int,
        withDailyNotifyInfo: Boolean,
        e: Exception,
    ) {
        SyLog.e("[calendar push] $dsAccountId Failed to schedule alarms: alarm size = $alarmSize, with dailyNotifyInfo: $withDailyNotifyInfo")
        LogUtil.e(
            LOG_TAG,
            "Failed to schedule alarms: alarm size = $alarmSize, with dailyNotifyInfo: $withDailyNotifyInfo",
            e
        )
    }

    /**
     * Applies the stored daily time to the current time in the default zone and moves the result
     * to the next day if it has already passed; at 09:30, a setting of 08:00 gives 08:00 tomorrow
     * and a setting of 10:00 gives 10:00 today.
     */
    private fun getNextDailyNotifyTime(): ZonedDateTime? {
        return (if (PreferenceUtilities.getEnableCalendarDailyNotify())
            CalendarPreferenceUtils.getDailyNotifyTime()
        else
            null)?.let {
            ZonedDateTime.now()
                .with(it)
                .let { target ->
                    if (target.isBefore(ZonedDateTime.now())) {
                        target.plusDays(1)
                    } else {
                        target
                    }
                }
        }
    }

    /**
     * Logs and returns null when the service is missing or is not an AlarmManager; scheduleAlarms
     * then stops.
     */
    fun getAlarmManager(context: Context): AlarmManager? {
        val manager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
        if (manager == null) {
            LogUtil.e(LOG_TAG, "alarmManager is null")
        }
        return manager
    }
}
