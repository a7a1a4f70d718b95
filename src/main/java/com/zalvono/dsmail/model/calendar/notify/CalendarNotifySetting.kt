/*
 * Models one calendar reminder that fires either at a fixed instant or at an offset from the
 * event's start or end, along with its action, description and extra iCal lines.
 * fromCalendarNotifyVo builds a setting from the server object: it maps the type string to
 * CalendarNotifyType and takes either epoch seconds or offset minutes as time. toDescription turns
 * a setting back into display text. It tries the preset offset lists first, so common presets read
 * as days, weeks or hours before it falls back to a plain minute count.
 */
package com.zalvono.dsmail.model.calendar.notify

import android.content.Context
import com.zalvono.dsmail.R
import com.zalvono.dsmail.ext.getQuantityString
import com.zalvono.dsmail.ext.getReplacedString
import com.zalvono.dsmail.model.calendar.notify.CalendarNotifyType.DATETIME
import com.zalvono.dsmail.model.calendar.notify.CalendarNotifyType.RELATED_END
import com.zalvono.dsmail.model.calendar.notify.CalendarNotifyType.RELATED_START
import com.zalvono.dsmail.net.vos.member.calendar.CalendarNotifyVo
import com.zalvono.dsmail.util.time.DateTimeUtilities
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * time holds epoch seconds for DATETIME and signed offset minutes for the related types, where a
 * negative value means before.
 */
data class CalendarNotifySetting(
    val type: CalendarNotifyType, // indicates whether time is a datetime or a duration
    val time: Long,
    val action: String = ACTION_DISPLAY,
    val description: String = DEFAULT_DESCRIPTION,
    val icalExtraInfo: List<String> = emptyList()
) {

    companion object {
        /**
         * A DATETIME setting whose time equals this sentinel is described with a fixed string
         * instead of a date.
         */
        private const val TIME_OF_ALARM_LEAVE = 197168145L
        private const val ACTION_DISPLAY = "DISPLAY"
        private const val DEFAULT_DESCRIPTION = "This is an event reminder"
        /**
         * Preset offsets in minutes from an all-day event's start. The first four are hours on the
         * same day; the rest are a whole number of earlier days plus an hour. For example,
         * minusDays(1).plusHours(9) is -1440 + 540 = -900.
         */
        val DEFAULT_ALL_DAY_DURATION_MINUTE_LIST = listOf(
            Duration.ZERO.plusHours(6),
            Duration.ZERO.plusHours(7),
            Duration.ZERO.plusHours(8),
            Duration.ZERO.plusHours(9),

            Duration.ZERO.minusDays(1).plusHours(9),
            Duration.ZERO.minusDays(1).plusHours(21),
            Duration.ZERO.minusDays(2).plusHours(9),
            Duration.ZERO.minusDays(2).plusHours(21),
            Duration.ZERO.minusDays(7).plusHours(9),
            Duration.ZERO.minusDays(7).plusHours(21),
            Duration.ZERO.minusDays(14).plusHours(9),
            Duration.ZERO.minusDays(14).plusHours(21)
        ).map { it.toMinutes() }

        /**
         * Preset offsets in minutes before a timed event's start, from 0 down to -20160, which is
         * 14 days.
         */
        val DEFAULT_NON_ALL_DAY_DURATION_MINUTE_LIST = listOf(
            Duration.ZERO,
            Duration.ZERO.minusMinutes(5),
            Duration.ZERO.minusMinutes(10),
            Duration.ZERO.minusMinutes(30),
            Duration.ZERO.minusHours(1),
            Duration.ZERO.minusHours(2),
            Duration.ZERO.minusHours(6),
            Duration.ZERO.minusHours(12),
            Duration.ZERO.minusDays(1),
            Duration.ZERO.minusDays(2),
            Duration.ZERO.minusDays(3),
            Duration.ZERO.minusDays(5),
            Duration.ZERO.minusDays(7),
            Duration.ZERO.minusDays(14)
        ).map { it.toMinutes() }

        /**
         * Throws IllegalArgumentException from getType when the type string is neither datetime
         * nor duration. Extra iCal entries are kept as their toString text.
         */
        fun fromCalendarNotifyVo(calendarNotifyVo: CalendarNotifyVo): CalendarNotifySetting {
            return CalendarNotifySetting(
                type = getType(calendarNotifyVo),
                time = getTime(calendarNotifyVo),
                action = calendarNotifyVo.action,
                description = calendarNotifyVo.description,
                icalExtraInfo = calendarNotifyVo.iCalExtraInfo.map { it.toString() }
            )
        }

        /**
         * For a duration, any related value other than start is treated as end-relative.
         */
        private fun getType(calendarNotifyVo: CalendarNotifyVo) = when (calendarNotifyVo.type) {
            "datetime" -> DATETIME
            "duration" -> if (calendarNotifyVo.duration.related == "start") {
                RELATED_START
            } else {
                RELATED_END
            }
            else -> throw IllegalArgumentException("Unknown type: ${calendarNotifyVo.type}")
        }

        /**
         * Must branch on the same strings as getType. The datetime branch yields seconds and the
         * duration branch yields minutes, which are the units toDescription expects.
         */
        private fun getTime(calendarNotifyVo: CalendarNotifyVo) = when (calendarNotifyVo.type) {
            "datetime" -> calendarNotifyVo.datetime.utcSeconds
            "duration" -> calendarNotifyVo.duration.minutes
            else -> throw IllegalArgumentException("Unknown type: ${calendarNotifyVo.type}")
        }

        fun toDescription(setting: CalendarNotifySetting, context: Context, isAllDay: Boolean) = with(setting) { when (this.type) {
            DATETIME -> {
                if (this.time == TIME_OF_ALARM_LEAVE) { // TIME_OF_ALARM_LEAVE is a magic number for "離開時提醒我"
                    context.getString(R.string.alarm_leave)
                } else {
                    // The instant is shown in the device's current default zone.
                    val localDateTime = LocalDateTime.ofInstant(Instant.ofEpochSecond(this.time), ZoneId.systemDefault())
                    DateTimeUtilities.getFullDateTimeString(context, localDateTime)
                }
            }
            RELATED_START -> {
                // All-day presets are checked first. An all-day value that is not in that list can
                // still match the non-all-day list, so -5 is phrased as five minutes before.
                if (isAllDay && DEFAULT_ALL_DAY_DURATION_MINUTE_LIST.contains(this.time)) {
                    getDefaultAllDayAlertDescription(context, this.time)
                } else if (DEFAULT_NON_ALL_DAY_DURATION_MINUTE_LIST.contains(this.time)) {
                    getDefaultNonAllDayAlertDescription(context, this.time)
                } else {
                    // A custom offset that is negative uses the before text with the absolute
                    // count, so -45 gives 45. Any other value uses the after text.
                    if (this.time < 0) {
                        context.getReplacedString(R.string.event_alarm_before_minutes, *arrayOf(Math.abs(this.time).toString()))
                    } else {
                        context.getReplacedString(R.string.event_alarm_after_minutes, *arrayOf(this.time.toString()))
                    }
                }
            }
            RELATED_END -> {
                // End-relative offsets skip the preset lists, so zero takes the after branch and
                // shows 0.
                if (this.time < 0) {
                    context.getReplacedString(R.string.event_alarm_before_end_minutes, *arrayOf(Math.abs(this.time).toString()))
                } else {
                    context.getReplacedString(R.string.event_alarm_after_end_minutes, *arrayOf(this.time.toString()))
                }
            }
        } }

        private fun getDefaultAllDayAlertDescription(context: Context, differenceMinutes: Long): String {
            // LocalTime wraps around midnight, so -900 minutes becomes 09:00 and shows as 9:00.
            // Only the hour is kept.
            val timeString = LocalTime.MIDNIGHT.plusMinutes(differenceMinutes).hour.toString() + ":00"
            val differenceDuration = Duration.ofMinutes(differenceMinutes)
            // Duration.toDays truncates toward zero, so -900 gives 0 and the -1 restores the day
            // count of 1. Likewise, -8820 (seven days before, at 21:00) gives -6 and then 7.
            // Non-negative offsets fall on the same day and get no count.
            val differenceDays = if (differenceDuration.isNegative) {
                abs(differenceDuration.toDays() - 1)
            } else {
                null
            }
            // Whole weeks take precedence over days: 7 to 13 days give 1 week, and 14 gives 2.
            val numOfWeek = differenceDays?.toInt()?.div(7) ?: 0
            val numOfDay = differenceDays?.toInt() ?: 0

            if (numOfWeek > 0) {
                return context.getQuantityString(R.plurals.event_alarm_before_week_at_time, numOfWeek, timeString, numOfWeek.toString())
            }

            // Zero days, which covers every non-negative preset, reads as the given time on the
            // day itself.
            return if (numOfDay > 0) {
                context.getQuantityString(R.plurals.event_alarm_before_day_at_time, numOfDay, timeString, numOfDay.toString())
            } else {
                context.getReplacedString(R.string.event_alarm_at_time_today, *arrayOf(timeString))
            }
        }

        /**
         * Only reached with values from the non-all-day preset list, which are zero or negative,
         * so the text is always phrased as before.
         */
        private fun getDefaultNonAllDayAlertDescription(context: Context, differenceMinutes: Long): String {
            if (differenceMinutes == 0L) {
                return context.getString(R.string.event_alarm_at_time)
            }

            val absMinutes = abs(differenceMinutes)
            // Hours and days both truncate, so the largest whole unit wins: -120 gives 2 hours and
            // -1440 gives 1 day.
            val absHours = TimeUnit.MINUTES.toHours(absMinutes)
            val absDays = TimeUnit.HOURS.toDays(absHours)

            return when {
                absDays > 0 -> context.getQuantityString(R.plurals.event_alarm_before_day, absDays.toInt(), absDays.toString())
                absHours > 0 -> context.getQuantityString(R.plurals.event_alarm_before_hour, absHours.toInt(), absHours.toString())
                else -> context.getReplacedString(R.string.event_alarm_before_minutes, *arrayOf(absMinutes.toString()))
            }
        }
    }
}
