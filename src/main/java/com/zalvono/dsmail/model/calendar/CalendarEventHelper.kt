/*
 * Fetches calendar events for a time window and reports the outcome through an optional callback.
 * The overloads narrow step by step: a single target date becomes a three-month date range, a date
 * range becomes whole-day date-time bounds with the range fetch approach, and the full overload
 * wraps the callback in a snackbar request handler that CalendarRequestHelper drives. Success
 * reports the epochs and remote keys the request returns, while failure reports the requested
 * bounds with an empty key list.
 */
package com.zalvono.dsmail.model.calendar

import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.runtime.SnackbarRequestStatusHandler
import com.zalvono.dsmail.model.work.calendar.CalendarEventListComplexWork
import com.zalvono.dsmail.util.request.CalendarRequestHelper
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.temporal.TemporalAdjusters

object CalendarEventHelper {

    fun listEvent(
        targetDateTime: LocalDateTime,
        callback: ((isSuccess: Boolean) -> Unit)? = null
    ) {
        // The target date expands to a window from the first day of the previous month to the last
        // day of the next month, so a date in month M queries M-1 through M+1.
        val (start, end) = getNewQueryRange(targetDateTime.toLocalDate())
        listEvent(start, end, callback)
    }

    @JvmStatic
    fun listEvent(
        startDate: LocalDate,
        endDate: LocalDate,
        callback: ((isSuccess: Boolean) -> Unit)? = null
    ) {
        // LocalTime.MIN and LocalTime.MAX make both end dates count in full, and only the success
        // flag of the richer result is passed to the simpler callback.
        listEvent(
            startDateTime = startDate.atTime(LocalTime.MIN),
            endDateTime = endDate.atTime(LocalTime.MAX),
            fetchApproaches = listOf(CalendarEventListComplexWork.APPROACH.FETCH_BY_RANGE),
            callback = { callback?.invoke(it.isSuccess) }
        )
    }

    @JvmStatic
    fun listEvent(
        startDateTime: LocalDateTime?,
        endDateTime: LocalDateTime?,
        fetchApproaches: List<CalendarEventListComplexWork.APPROACH>,
        calendarIds: Set<String> = emptySet(),
        searchKeyword: String? = null,
        callback: ((result: EventListResult) -> Unit)? = null
    ) {
        val handler = object : SnackbarRequestStatusHandler<Triple<Long, Long, List<String>>>(App.getContext()) {
            override fun onPostResult(param: Triple<Long, Long, List<String>>) {
                val (startEpoch, endEpoch, identifyKeys) = param
                callback?.invoke(EventListResult(startEpoch, endEpoch, true, identifyKeys))
            }

            override fun onPostException(e: Exception) {
                // On failure there are no epochs from the request, so the requested bounds are
                // converted as UTC, and a null bound becomes 0.
                val start = startDateTime?.toEpochSecond(ZoneOffset.UTC) ?: 0L
                val end = endDateTime?.toEpochSecond(ZoneOffset.UTC) ?: 0L
                callback?.invoke(EventListResult(start, end, false, emptyList()))
                // The caller's callback runs before the base handler's own exception handling.
                super.onPostException(e)
            }
        }
        CalendarRequestHelper.requestToFetchCalendarEventList(
            startDateTime, endDateTime, handler, fetchApproaches, calendarIds, searchKeyword
        )
    }

    fun getNewQueryRange(targetDate: LocalDate): Pair<LocalDate, LocalDate> {
        // Shifting by a month first and then snapping to the month's first or last day means any
        // day-of-month clamping by minusMonths or plusMonths has no effect on the result.
        return targetDate.minusMonths(1).with(TemporalAdjusters.firstDayOfMonth()) to
                targetDate.plusMonths(1).with(TemporalAdjusters.lastDayOfMonth())
    }

    data class EventListResult(
        val startEpoch: Long,
        val endEpoch: Long,
        val isSuccess: Boolean,
        val remoteIdentifyKeys: List<String>
    )
}
