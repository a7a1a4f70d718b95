/*
 * Receives calendar alarm broadcasts and the exact-alarm permission change, and dispatches them by
 * intent action. The companion builders create explicit intents carrying an alarm info extra and a
 * long tag. The handlers read these back and drop the broadcast unless CalendarAlarmHelper accepts
 * the tag; otherwise they pass the info to the calendar notification manager. A permission change
 * reschedules alarms. Read failures are logged and end the handling rather than throwing.
 */
package com.zalvono.dsmail.receivers

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalvono.dsmail.model.calendar.notify.CalendarAlarmHelper
import com.zalvono.dsmail.model.calendar.notify.CalendarDailyNotifyInfo
import com.zalvono.dsmail.model.calendar.notify.CalendarLocalAlarmInfo
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.sylibx.applog.core.SyLog
import java.io.InvalidClassException

class CalendarEventReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Both parameters are nullable in this override; if either is missing the receiver only
        // logs and returns.
        if (context == null || intent == null) {
            SyLog.e("[calendar push] CalendarEventReceiver onReceive error: with context = ${context != null}, with intent = ${intent != null}")
            return
        }
        when (intent.action) {
            ACTION_NOTIFY_CALENDAR_EVENT -> {
                handleNotifyCalendarEvent(intent)
            }

            ACTION_NOTIFY_CALENDAR_DAILY -> {
                handleNotifyCalendarDaily(intent)
            }
            AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED -> {
                onGetExactAlarmPermission(context)
            }
            else -> {
                SyLog.e("[calendar push] CalendarEventReceiver onReceive unknown action: ${intent.action}")
            }
        }
    }

    private fun handleNotifyCalendarEvent(intent: Intent) {
        // The tag is checked first, so an alarm whose tag is rejected never has its info
        // deserialized.
        if (!isWithValidTag(intent)) {
            SyLog.i("[calendar push] handleNotifyCalendarEvent canceled, since it is without valid tag")
            return
        }

        // A missing extra and an extra of the wrong type both yield null through the reified safe
        // cast.
        val calendarLocalAlarmInfo = getAlarmInfo<CalendarLocalAlarmInfo>(intent)
        if (calendarLocalAlarmInfo == null) {
            SyLog.e("[calendar push] handleNotifyCalendarEvent alarmInfo == null")
            return
        }

        StatusManager.getCalendarNotificationManagerInstance().handleLocalNewAlarm(calendarLocalAlarmInfo)
    }

    private fun handleNotifyCalendarDaily(intent: Intent) {
        SyLog.i("[calendar push] handleNotifyCalendarDaily")

        if (!isWithValidTag(intent)) {
            SyLog.i("[calendar push] handleNotifyCalendarDaily canceled, since it is without valid tag")
            return
        }

        val calendarUpcomingEventInfo = getAlarmInfo<CalendarDailyNotifyInfo>(intent)
        if (calendarUpcomingEventInfo == null) {
            SyLog.e("[calendar push] handleNotifyCalendarDaily notifyInfo == null")
            return
        }

        StatusManager.getCalendarNotificationManagerInstance().handleDailyNotifyInfo(calendarUpcomingEventInfo)
    }

    private fun isWithValidTag(intent: Intent): Boolean {
        // Any InvalidClassException raised while reading the tag counts as an invalid tag.
        return try {
            val tag = getTag(intent)
            CalendarAlarmHelper.isValidTag(tag)
        } catch (e: InvalidClassException) {
            LogUtil.e(LOG_TAG, "calendar notification intent get tag failed", e)
            false
        }
    }

    @Throws(InvalidClassException::class)
    private fun getTag(intent: Intent): Long {
        // A missing tag is only logged. The read below then falls back to 0, and that 0 is still
        // passed to isValidTag.
        if (!intent.hasExtra(EXTRA_TAG)) {
            SyLog.e("[calendar push] intent without tag")
            LogUtil.e(LOG_TAG, "calendar notification intent without tag")
        }
        return intent.getLongExtra(EXTRA_TAG, 0)
    }

    private inline fun <reified T> getAlarmInfo(intent: Intent): T? {
        return try {
            // Deserializing can throw InvalidClassException when the serialized class does not
            // match the local one; that case returns null, the same as a type mismatch.
            intent.getSerializableExtra(EXTRA_ALARM_INFO) as? T
        } catch (e: InvalidClassException) {
            LogUtil.e(LOG_TAG, "calendar notification intent get alarm info failed", e)
            null
        }
    }

    private fun onGetExactAlarmPermission(context: Context) {
        // Reschedules all alarms, since exact alarms may now be permitted, then sets the helper's
        // need-request flag to true.
        CalendarAlarmHelper.scheduleAlarms(context)
        CalendarAlarmHelper.setNeedRequestExactAlarmOnSetNotify(true)
    }

    companion object {
        private const val LOG_TAG = "CalendarEventReceiver"

        private const val ACTION_NOTIFY_CALENDAR_EVENT = "com.zalvono.dsmail.ACTION_NOTIFY_CALENDAR_EVENT"
        private const val ACTION_NOTIFY_CALENDAR_DAILY = "com.zalvono.dsmail.ACTION_NOTIFY_CALENDAR_DAILY"
        private const val EXTRA_ALARM_INFO = "alarm_info"
        private const val EXTRA_TAG = "tag"

        /**
         * Both builders use the same extra keys, so handlers tell the two kinds apart only by
         * action. The info is read back with getSerializableExtra.
         */
        fun getNotifyCalendarEventIntent(
                context: Context,
                alarmInfo: CalendarLocalAlarmInfo,
                tag: Long
        ): Intent {
            return Intent(context, CalendarEventReceiver::class.java).setAction(ACTION_NOTIFY_CALENDAR_EVENT)
                .putExtra(EXTRA_ALARM_INFO, alarmInfo)
                .putExtra(EXTRA_TAG, tag)
        }

        fun getNotifyCalendarDailyIntent(context: Context, notifyInfo: CalendarDailyNotifyInfo, tag: Long): Intent {
            return Intent(context, CalendarEventReceiver::class.java).setAction(ACTION_NOTIFY_CALENDAR_DAILY)
                .putExtra(EXTRA_ALARM_INFO, notifyInfo)
                .putExtra(EXTRA_TAG, tag)
        }
    }
}
