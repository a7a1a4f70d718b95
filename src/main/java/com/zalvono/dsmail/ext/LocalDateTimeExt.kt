/*
 * Time helpers for converting local times to epoch seconds and Date, building compact calendar
 * strings, and naming weekday and week-of-month ordinals. They also find day and week bounds. Week
 * bounds follow the week start taken from preferences.
 */
package com.zalvono.dsmail.ext

import android.content.Context
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.providers.calendar.CalendarUtils
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters
import java.util.Date
import java.util.Locale

fun LocalDateTime.toEpochSecond(zoneId: ZoneId): Long = this.atZone(zoneId).toEpochSecond()
fun LocalDateTime.toCurrentEpochSecond(): Long = this.toEpochSecond(ZoneId.systemDefault())
/**
 * Neither pattern adds a zone offset, so the timed form is a floating local time.
 */
fun LocalDateTime.convertToCalendarApiString(isAllDay: Boolean): String {
    return if (isAllDay) {
        this.format(DateTimeFormatter.ofPattern("yyyyMMdd"))
    } else {
        this.format(DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss"))
    }
}
fun LocalDateTime.toDate(zoneId: ZoneId = ZoneId.systemDefault()): Date = Date.from(this.atZone(zoneId).toInstant())

fun LocalDateTime.getWeekIndexString(context: Context): String {
    // Gives the weekday's ordinal within the month. Days 1-7 give 1, day 15 gives 14/7+1=3, and
    // days 29-31 give 5.
    return when ((dayOfMonth - 1) / 7 + 1) {
        1 -> context.getString(R.string.repeat_first)
        2 -> context.getString(R.string.repeat_second)
        3 -> context.getString(R.string.repeat_third)
        4 -> context.getString(R.string.repeat_fourth)
        5 -> context.getString(R.string.repeat_fifth)
        else -> ""
    }
}
fun LocalDateTime.getWeekDayString(): String = dayOfWeek.getDisplayName(TextStyle.FULL, Locale.getDefault())
fun LocalDateTime.weekOfYear(): Int = this.get(CalendarUtils.getWeekFields().weekOfWeekBasedYear())
fun LocalDateTime.firstDayOfWeek(): LocalDate =
    this.with(TemporalAdjusters.previousOrSame(PreferenceUtilities.getWeekStart())).toLocalDate()
/**
 * The week ends the day before its start. For example, a Monday start makes the end the
 * next-or-same Sunday.
 */
fun LocalDateTime.lastDayOfWeek(): LocalDate =
    this.with(TemporalAdjusters.nextOrSame(PreferenceUtilities.getWeekStart().minus(1))).toLocalDate()

fun LocalDateTime.toStartOfDate(): LocalDateTime {
    return truncatedTo(ChronoUnit.DAYS)
}

/**
 * By default this returns 23:59:59.999999999 of the same day. With the flag it returns the next
 * day's midnight, which suits exclusive end bounds.
 */
fun LocalDateTime.toEndOfDate(treatNextDayStartAsEndOfDay: Boolean = false): LocalDateTime {
    val startOfDateOfNextDay = toStartOfDate().plusDays(1)

    return if (treatNextDayStartAsEndOfDay) startOfDateOfNextDay else startOfDateOfNextDay.minusNanos(1)
}

/**
 * Dropping the nanoseconds gives 23:59:59.
 */
fun LocalDateTime.toAutoReplyEndOfDate(): LocalDateTime {
    return toEndOfDate().truncatedTo(ChronoUnit.SECONDS)
}

fun LocalDate.daysUntilEndOfWeek(startOfWeek: DayOfWeek): Int {
    val endOfWeek = startOfWeek.minus(1)

    // Counts days up to the week's end, inclusive. With a Monday start the end is Sunday, so
    // Friday gives 7-5+1=3. With a Wednesday start the end is Tuesday, so Friday gives
    // 7-(5-2)+1=5.
    return if (dayOfWeek.compareTo(endOfWeek) <= 0) {
        endOfWeek.value - dayOfWeek.value
    } else {
        // The end of the week wraps around past Sunday
        (7 - (dayOfWeek.value - endOfWeek.value))
    } + 1 // inclusive
}

fun LocalDate.toDate(): Date = Date.from(this.atStartOfDay(ZoneId.systemDefault()).toInstant())
fun LocalDate.weekOfYear(): Int = this.get(CalendarUtils.getWeekFields().weekOfWeekBasedYear())
/**
 * Gives 23:59:59 on this date, matching toAutoReplyEndOfDate.
 */
fun LocalDate.atAutoReplyEndOfDay(): LocalDateTime {
    return atTime(LocalTime.MAX).truncatedTo(ChronoUnit.SECONDS)
}
