package com.zalvono.dsmail.util.time

import android.content.Context
import android.text.format.DateFormat
import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.ext.getReplacedString
import com.zalvono.dsmail.ext.firstDayOfWeek
import com.zalvono.dsmail.ext.lastDayOfWeek
import com.zalvono.dsmail.ext.weekOfYear
import com.zalvono.dsmail.ext.toEndOfDate
import com.zalvono.dsmail.ext.toStartOfDate
import java.time.DayOfWeek
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.Year
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAccessor
import java.util.Locale

object DateTimeUtilities {

    @JvmStatic
    fun getLocalDate(epochSecond: Long, zoneId: ZoneId): LocalDate {
        val dateTime = getLocalDateTime(epochSecond, zoneId)
        return dateTime.toLocalDate()
    }

    fun getLocalDateTime(epochSecond: Long, zoneId: ZoneId): LocalDateTime {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(epochSecond, 0), zoneId)
    }

    /**
     * Convert a date and time to a readable string, such as "Today, 1:00 PM".
     *
     * @param context Context required to retrieve [StringRes].
     * @param dateTime Date and time to display.
     * @param showTime whether should show time.
     */
    fun getRelativeString(context: Context, dateTime: LocalDateTime, showTime: Boolean): String {
        return if (showTime) {
            getRelativeDateTimeString(context, dateTime)
        } else {
            getRelativeDateString(context, dateTime.toLocalDate())
        }
    }

    /**
     * Convert a date and time to a readable string, such as "Today, 1:00 PM".
     *
     * @param context Context required to retrieve [StringRes].
     * @param dateTime Date and time to display.
     */
    private fun getRelativeDateTimeString(context: Context, dateTime: LocalDateTime): String {
        // LocalDate.now() uses the system default zone, so dateTime must be in that zone. Past
        // dates, including yesterday, fall through to the plain date string.
        val today = LocalDate.now()
        val date = dateTime.toLocalDate()
        val time = dateTime.toLocalTime()
        val timeString = getTimeString(context, time)

        return when (date) {
            today -> context.getReplacedString(R.string.str_today_with_time, timeString)
            today.plusDays(1) -> context.getReplacedString(R.string.str_tomorrow_with_time, timeString)
            else -> context.getReplacedString(R.string.str_with_date_time, getDateString(date), timeString)
        }
    }

    /**
     * Convert a date to a readable string, such as "Today".
     *
     * @param context Context required to retrieve [StringRes].
     * @param date Date and time to display.
     */
    private fun getRelativeDateString(context: Context, date: LocalDate): String {
        val today = LocalDate.now()

        return when (date) {
            today -> context.getString(R.string.str_today)
            today.plusDays(1) -> context.getString(R.string.str_tomorrow)
            else -> getDateString(date)
        }
    }

    /**
     * The default withYear is computed here and passed on explicitly, so the callee's own defaults
     * are not used on this path.
     */
    fun getStringWithWeek(
        context: Context,
        dateTime: LocalDateTime,
        showTime: Boolean,
        withYear: Boolean = dateTime.year != Year.now().value
    ): String {
        return if (showTime) {
            getDateTimeStringWithWeek(context, dateTime, withYear)
        } else {
            getDateStringWithWeek(dateTime.toLocalDate(), withYear)
        }
    }

    /**
     * Convert a date and time to a readable string with week, such as "September 26, Wednesday, 6:07 AM".
     *
     * @param dateTime Date and time to display.
     * @param withYear Show year in default pattern if dateTime's year mismatch current year
     */
    private fun getDateTimeStringWithWeek(
        context: Context,
        dateTime: LocalDateTime,
        withYear: Boolean = dateTime.year != Year.now().value
    ): String {
        val yearWithDateAndWeekPattern = if (withYear) "yyyyMMMMEEEEd" else "MMMMEEEEd"
        return format(
            yearWithDateAndWeekPattern + getTimePattern(context, dateTime.toLocalTime()),
            dateTime
        )
    }

    /**
     * Convert a date to a readable string with week, such as "September 26, Wednesday".
     *
     * @param date Date and time to display.
     * @param withYear Show year in default yearWithDateAndWeekPattern if date's year mismatch current year
     */
    fun getDateStringWithWeek(
        date: LocalDate,
        withYear: Boolean = date.year != Year.now().value
    ): String {
        val yearWithDateAndWeekPattern = if (withYear) "yyyyMMMMEEEEd" else "MMMMEEEEd"
        return format(yearWithDateAndWeekPattern, date)
    }

    /**
     * Convert a date to a readable string, such as "September 26".
     *
     * @param date Date and time to display.
     * @param withYear Show year in default yearWithDatePattern if date's year mismatch current year
     */
    fun getDateString(date: LocalDate, withYear: Boolean = date.year != Year.now().value): String {
        val yearWithDatePattern = if (withYear) "yyyyMMMdd" else "MMMdd"
        return format(yearWithDatePattern, date)
    }

    fun getTimeString(context: Context, localTime: LocalTime): String {
        return format(getTimePattern(context, localTime), localTime)
    }

    private fun getTimePattern(context: Context, localTime: LocalTime): String {
        val is24HourFormat = DateFormat.is24HourFormat(context)
        val hour = if (is24HourFormat) "HH" else "hh"
        // In 12-hour mode minutes are dropped on the whole hour, e.g. "1 PM". In 24-hour mode they
        // are always shown.
        return hour + (if (is24HourFormat || localTime.minute != 0) "mm" else "")
    }

    fun getFullDateTimeString(context: Context, localDateTime: LocalDateTime): String {
        return format("yyyyMMMdd${getTimePattern(context, localDateTime.toLocalTime())}", localDateTime)
    }

    fun getDateTimeString(
        context: Context,
        localDateTime: LocalDateTime,
        withDate: Boolean,
        withYear: Boolean
    ): String {
        val datePattern = if (withDate) {
            // withYear has no effect when withDate is false.
            if (withYear) "yyyyMMdd" else "MMdd"
        } else {
            ""
        }
        val pattern = datePattern + getTimePattern(context, localDateTime.toLocalTime())

        return format(pattern, localDateTime)
    }

    /**
     * Convert a date and time to a readable string with week, such as "Week 20: 18 Nov - 24 Nov 2019".
     *
     * @param dateTime Date and time to display.
     */
    fun getWeekRangeString(dateTime: LocalDateTime): String {
        val firstDay = dateTime.firstDayOfWeek()
        val lastDay = dateTime.lastDayOfWeek()
        val weekFormat = App.getContext().getString(
            R.string.str_week_format,
            dateTime.weekOfYear().toString()
        )
        // Each end decides its year on its own, so a week crossing into another year shows the
        // year only on the end outside the current year.
        val dateRange = "${getDateString(firstDay)} - ${getDateString(lastDay)}"
        return "$weekFormat: $dateRange"
    }

    /**
     * Convert a date and time to a readable string, such as "September 2019".
     *
     * @param dateTime Date and time to display.
     */
    fun getMonthString(dateTime: LocalDate): String {
        val yearFormat = if (dateTime.year == LocalDate.now().year) "" else "yyyy "
        val monthFormat = yearFormat + "MMMM"
        val bestPattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), monthFormat)
        val formatter = DateTimeFormatter.ofPattern(bestPattern)

        return formatter.format(dateTime)
    }

    /**
     * Convert a date to a String of month name's abbreviation, such as "Mar".
     *
     * @param dateTime Date and time to display.
     * @return String of the abbreviation of month name
     */
    fun getMonthAbbreviation(dateTime: LocalDate): String {
        return format("MMM", dateTime)
    }

    /**
     * The argument is a skeleton, not a pattern. The default locale decides field order and
     * separators, so callers pass only field letters.
     */
    private fun format(skeleton: String, temporal: TemporalAccessor): String {
        val pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton)
        val formatter = DateTimeFormatter.ofPattern(pattern)
        return formatter.format(temporal)
    }

    fun isSameDay(firstDateTime: LocalDateTime, secondDateTime: LocalDateTime): Boolean {
        return firstDateTime.toLocalDate() == secondDateTime.toLocalDate()
    }

    fun isSameWeek(firstDateTime: LocalDateTime, secondDateTime: LocalDateTime): Boolean {
        // Week numbers repeat every year. Requiring the same year or adjacent months keeps matches
        // near each other while still letting a week that straddles New Year match.
        val sameWeekOfYear = firstDateTime.weekOfYear() == secondDateTime.weekOfYear()
        val sameYearOrOneMonthApart = isSameYear(firstDateTime, secondDateTime) ||
            isOneMonthApartFrom(firstDateTime, secondDateTime)

        return sameWeekOfYear && sameYearOrOneMonthApart
    }

    private fun isOneMonthApartFrom(firstDateTime: LocalDateTime, other: LocalDateTime): Boolean {
        val monthLater = other.plusMonths(1)
        val monthEarlier = other.minusMonths(1)

        return (firstDateTime.year == monthLater.year && firstDateTime.month == monthLater.month) ||
            (firstDateTime.year == monthEarlier.year && firstDateTime.month == monthEarlier.month)
    }

    fun isSameMonth(firstDateTime: LocalDateTime, secondDateTime: LocalDateTime): Boolean {
        return firstDateTime.month == secondDateTime.month &&
            isSameYear(firstDateTime, secondDateTime)
    }

    fun isSameYear(firstDateTime: LocalDateTime, secondDateTime: LocalDateTime): Boolean {
        return firstDateTime.year == secondDateTime.year
    }

    /**
     * Example: start 10:00, end 10:10, minMinutesInDay 30 gives 10:00 to 10:30. A range that
     * crosses midnight keeps its end, and one already long enough is unchanged.
     */
    fun extendTimeRange(
        start: LocalDateTime,
        end: LocalDateTime,
        minMinutesInDay: Long,
        treatNextDayStartAsEndOfDay: Boolean
    ): Pair<LocalDateTime, LocalDateTime> {
        // A same-day range shorter than the minimum gets stretched, capped at the end of the start day
        val newEnd = end.takeIf { d -> Duration.between(start, d).toMinutes() >= minMinutesInDay || !isSameDay(d, start) }
            ?: minOf(start.plusMinutes(minMinutesInDay), start.toEndOfDate(treatNextDayStartAsEndOfDay))
        // If start lies too close to the end of its day, it moves earlier so that minMinutesInDay
        // still fits before that day's end. Otherwise start is kept.
        val newStart = minOf(start, start.toEndOfDate(treatNextDayStartAsEndOfDay).minusMinutes(minMinutesInDay))

        val startOfDayForNewEndDate = newEnd.toStartOfDate()
        // With treatNextDayStartAsEndOfDay, an end exactly at midnight is kept as it is instead of
        // being pushed into the new day.
        val newEndIfTreatNextDayStartAsEndOfDay = newEnd
            .takeIf { treatNextDayStartAsEndOfDay && newEnd == startOfDayForNewEndDate }

        // Any other end is pushed to at least minMinutesInDay past the start of its own day. A
        // multi-day range ending just after midnight thus still shows a minimal slot on its last
        // day.
        return newStart to (newEndIfTreatNextDayStartAsEndOfDay
            ?: maxOf(newEnd, startOfDayForNewEndDate.plusMinutes(minMinutesInDay)))
    }

    fun getNextMorningEightAM(baseDateTime: LocalDateTime): LocalDateTime {
        return getNextTimeOfDay(baseDateTime, 8, 0)
    }

    fun getNextAfternoonOnePM(baseDateTime: LocalDateTime): LocalDateTime {
        return getNextTimeOfDay(baseDateTime, 13, 0)
    }

    fun getNextMondayEightAM(baseDateTime: LocalDateTime): LocalDateTime {
        // The search starts from the next day, so a Monday base always yields the following
        // Monday, even before 8 AM.
        var nextMonday = baseDateTime.plusDays(1)
        while (nextMonday.dayOfWeek != DayOfWeek.MONDAY) {
            nextMonday = nextMonday.plusDays(1)
        }
        return nextMonday.with(LocalTime.of(8, 0))
    }

    fun getNextQuarterTime(baseDateTime: LocalDateTime): LocalDateTime {
        var dateTime = baseDateTime
        if (dateTime.minute % 15 != 0) {
            // This rounds up to the next quarter, e.g. minute 7 gives 15 and minute 50 gives 60 %
            // 60 = 0, handled below as the next hour.
            val minute = (dateTime.minute / 15 + 1) * 15 % 60
            if (minute == 0) {
                // The hour rollover also advances the date, so 23:50 becomes 00:00 on the next
                // day.
                dateTime = dateTime.plusHours(1).withMinute(0)
            } else {
                dateTime = dateTime.withMinute(minute)
            }
        }
        // A time already on a quarter keeps its minute and only drops seconds and nanos, so
        // 10:15:40 gives 10:15.
        return dateTime.truncatedTo(ChronoUnit.MINUTES)
    }

    private fun getNextTimeOfDay(
        baseDateTime: LocalDateTime,
        hour: Int,
        minute: Int
    ): LocalDateTime {
        val time = LocalTime.of(hour, minute)
        var newDateTime = LocalDateTime.of(baseDateTime.toLocalDate(), time)
        // A base exactly at the target time also moves to the next day, so the result is always
        // strictly after the base.
        if (baseDateTime.toLocalTime() >= time) {
            newDateTime = newDateTime.plusDays(1)
        }

        return newDateTime
    }
}
