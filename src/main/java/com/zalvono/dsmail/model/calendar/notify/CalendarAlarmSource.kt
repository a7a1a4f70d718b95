/*
 * Turns an event's timing and notification settings into absolute alarm times for storage. The
 * factory copies the event's key, time range, all-day flag, zone and settings. computeNotifyInfo
 * then yields one CalendarNotifyInfoForDb per setting, in the settings' order, each holding the
 * key, the computed epoch-millisecond time and the type.
 */
package com.zalvono.dsmail.model.calendar.notify

import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.data.CalendarEventTimeInfo
import java.util.concurrent.TimeUnit

class CalendarAlarmSource(
    val identifyKey: String,
    epochSecondStart: Long,
    epochSecondEnd: Long,
    isAllDay: Boolean,
    timeZoneId: String,
    val notifySettingList: List<CalendarNotifySetting>,
) : CalendarEventTimeInfo(epochSecondStart, epochSecondEnd, isAllDay, timeZoneId) {

    companion object {
        fun fromCalendarEvent(calendarEvent: CalendarEvent): CalendarAlarmSource {
            return CalendarAlarmSource(
                calendarEvent.identifyKey,
                calendarEvent.epochSecondStart,
                calendarEvent.epochSecondEnd,
                calendarEvent.isAllDay,
                calendarEvent.timeZoneId,
                calendarEvent.notifySettingList,
            )
        }
    }

    /**
     * Relative types add an offset in minutes to the start or end. For example, a RELATED_START
     * time of -15 with a start at 3,600,000 ms gives 2,700,000 ms. DATETIME reads the time as
     * absolute epoch seconds.
     */
    fun computeNotifyInfo(): List<CalendarNotifyInfoForDb> = notifySettingList.map { notifySetting ->
        val expectedEpochMillis = when (notifySetting.type) {
            CalendarNotifyType.RELATED_START -> startZonedDateTime.toInstant().toEpochMilli() +
                    TimeUnit.MINUTES.toMillis(notifySetting.time)
            CalendarNotifyType.RELATED_END -> endZonedDateTime.toInstant().toEpochMilli() +
                    TimeUnit.MINUTES.toMillis(notifySetting.time)
            CalendarNotifyType.DATETIME -> TimeUnit.SECONDS.toMillis(notifySetting.time)
        }
        CalendarNotifyInfoForDb(identifyKey, expectedEpochMillis, notifySetting.type)
    }
}
