/*
 * Stand-in for the java.time extensions of the week view library (package
 * com.alamkanak.weekview.jsr310), which no registry here serves. Only the members the app calls.
 */
package com.alamkanak.weekview.jsr310

import com.alamkanak.weekview.WeekView
import com.alamkanak.weekview.WeekViewEntity
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime

/** Shows the given date. */
fun WeekView.scrollToDate(date: LocalDate) = goToDate(date)

/** Scrolls the hour grid so that the given time is at the top. */
fun WeekView.scrollToTime(time: LocalTime) = goToTime(time)

/** The earliest date the view can show. */
fun WeekView.setMinDateAsLocalDate(minDate: LocalDate) = setMinDate(minDate)

fun <T> WeekViewEntity.Event.Builder<T>.setStartTime(startTime: LocalDateTime) = apply { this.startTime = startTime }

fun <T> WeekViewEntity.Event.Builder<T>.setEndTime(endTime: LocalDateTime) = apply { this.endTime = endTime }
