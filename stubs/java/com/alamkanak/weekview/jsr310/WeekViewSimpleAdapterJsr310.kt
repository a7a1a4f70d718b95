/*
 * Stand-in for the java.time extensions of the week view library (package
 * com.alamkanak.weekview.jsr310, WeekViewSimpleAdapterJsr310), which no registry here serves. A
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
