/*
 * Stand-in for com.alamkanak:android-week-view-jsr310 (WeekViewSimpleAdapterJsr310); the served
 * builds are written against the android.support libraries and cannot be used with AndroidX. A
 * WeekView adapter whose callbacks take java.time values.
 */
package com.alamkanak.weekview.jsr310

import com.alamkanak.weekview.WeekView
import java.time.LocalDate
import java.time.LocalDateTime

abstract class WeekViewSimpleAdapterJsr310<T> : WeekView.Adapter<T>() {

    /** The visible dates changed; a one-day view passes the same date twice. */
    open fun onRangeChanged(firstVisibleDate: LocalDate, lastVisibleDate: LocalDate) {}

    open fun onEmptyViewLongClick(time: LocalDateTime) {}

    override fun onDateChanged(date: LocalDate) = onRangeChanged(date, date)

    override fun onEmptyLongPress(time: LocalDateTime) = onEmptyViewLongClick(time)
}
