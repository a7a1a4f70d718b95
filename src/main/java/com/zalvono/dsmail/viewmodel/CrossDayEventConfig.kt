/*
 * Describes one day of an event that spans several days. `currentDay` is 1-based and counts up to
 * `totalDay`. The class builds the title text for that day and cuts the event's time range down to
 * the part that falls on that day.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.ext.toEpochSecond
import com.zalvono.dsmail.model.calendar.data.CalendarEventTimeInfo
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import kotlin.math.max

data class CrossDayEventConfig(
    val currentDay: Int,
    val totalDay: Int,
) {
    val isFirstDay = currentDay == FIRST_DAY
    val isLastDay = currentDay == totalDay

    /**
     * Formats with the `str_cross_day_title_format` resource, passing the current and total day
     * counts as strings, for example "2" and "3".
     */
    override fun toString(): String {
        return App.getContext().getString(
            R.string.str_cross_day_title_format, currentDay.toString(), totalDay.toString()
        )
    }

    /**
     * For day N, the window runs from midnight to the end of the Nth calendar day, counted from
     * the start date in the current zone. For example, an event starting 10:00 on the first day
     * gives day 2 a window from 00:00 to 23:59:59.999999999 on the next date.
     */
    fun truncate(calendarEventTimeInfo: CalendarEventTimeInfo): CalendarEventTimeInfo {
        val startZonedDateTime = calendarEventTimeInfo.startDateTimeWithCurrentZone
        val startDateTime = startZonedDateTime.with(LocalTime.MIN).plusDays(currentDay - 1L)
        val endDateTime = startZonedDateTime.with(LocalTime.MAX).plusDays(currentDay - 1L)

        // All-day events are converted in UTC; timed events use the device's default zone.
        val zoneOffsetOrNull = if (calendarEventTimeInfo.isAllDay) ZoneOffset.UTC else null
        val zoneId = zoneOffsetOrNull ?: ZoneId.systemDefault()

        val startEpochSecond = startDateTime.toEpochSecond(zoneId)
        // All-day events end at the following midnight rather than at 23:59:59
        val endEpochSecond = endDateTime.toEpochSecond(zoneId) + (1.takeIf {
            calendarEventTimeInfo.isAllDay
        } ?: 0)

        return CalendarEventTimeInfo(
            epochSecondStart = max(calendarEventTimeInfo.epochSecondStart, startEpochSecond),
            epochSecondEnd = if (isLastDay) {
                calendarEventTimeInfo.epochSecondEnd
            } else {
                endEpochSecond
            },
            isAllDay = calendarEventTimeInfo.isAllDay,
            timeZoneId = calendarEventTimeInfo.timeZoneId,
        )
    }

    companion object {
        private const val FIRST_DAY = 1
    }
}
