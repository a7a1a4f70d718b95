/*
 * Adapts java.time values to the calendar view library: the first day of the week and a calendar's
 * date.
 */
package com.zalvono.dsmail.ext

import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import java.time.DayOfWeek
import java.time.LocalDate

fun CalendarView.setupWeekStart(dayOfWeek: DayOfWeek) {
    // Only Sunday, Monday and Saturday are handled; any other day leaves the current week start
    // unchanged.
    when(dayOfWeek) {
        DayOfWeek.SUNDAY -> setWeekStarWithSun()
        DayOfWeek.MONDAY -> setWeekStarWithMon()
        DayOfWeek.SATURDAY -> setWeekStarWithSat()
        else -> {}
    }
}

fun Calendar.setDate(localDate: LocalDate) = apply {
    year = localDate.year
    // monthValue runs from 1 to 12, so March sets 3.
    month = localDate.monthValue
    day = localDate.dayOfMonth
}
