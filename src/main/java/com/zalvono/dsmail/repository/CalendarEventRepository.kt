/*
 * Loads calendar events for a date range by turning a callback-based listing call into a suspend
 * function, then reading the stored events for the dates that callback reports. fetchEvents runs
 * on the IO dispatcher and converts the reported epochs to local dates in the system time zone.
 * The other two methods query CalendarEventUtils directly and map each row through
 * getEventViewState.
 */
package com.zalvono.dsmail.repository

import com.zalvono.dsmail.model.calendar.CalendarEventHelper
import com.zalvono.dsmail.model.work.calendar.CalendarEventListComplexWork
import com.zalvono.dsmail.providers.calendar.CalendarEventUtils
import com.zalvono.dsmail.util.time.DateTimeUtilities
import com.zalvono.dsmail.viewmodel.CalendarEventViewState
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class CalendarEventRepository : IfCalendarEventRepository {

    override suspend fun fetchEvents(
        startDateTime: LocalDateTime,
        endDateTime: LocalDateTime,
        fetchApproaches: List<CalendarEventListComplexWork.APPROACH>,
        calendarIds: Set<String>,
    ): IfCalendarEventRepository.FetchResult = withContext(Dispatchers.IO) {
        // Suspends until listEvent calls its callback, so fetchEvents returns only after that
        // callback fires.
        suspendCancellableCoroutine { continuation ->
            CalendarEventHelper.listEvent(
                startDateTime,
                endDateTime,
                fetchApproaches,
                calendarIds,
            ) { calendarEventListComplexResult ->
                val dateStart =
                    DateTimeUtilities.getLocalDate(
                        calendarEventListComplexResult.startEpoch,
                        ZoneId.systemDefault()
                    )
                val dateEnd =
                    DateTimeUtilities.getLocalDate(
                        calendarEventListComplexResult.endEpoch,
                        ZoneId.systemDefault()
                    )
                // The events come from getLocalEvents over the reported dates, not from the
                // callback result, so they are still read when isSuccess is false.
                continuation.resume(
                    IfCalendarEventRepository.FetchResult(
                        startLocalDate = dateStart,
                        endLocalDate = dateEnd,
                        events = getLocalEvents(start = dateStart, end = dateEnd),
                        isSuccess = calendarEventListComplexResult.isSuccess
                    ),
                    null
                )
            }
        }
    }

    override fun getLocalEvents(start: LocalDate, end: LocalDate): List<CalendarEventViewState> {
        // The upper bound is exclusive, so one day is added to include the end date: a range from
        // 1 June to 3 June queries from 1 June up to, but not including, 4 June.
        val eventSourceList =
                CalendarEventUtils.queryEventList(
                    context = context,
                    minInclusiveDate = start,
                    maxExclusiveDate = end.plusDays(1),
                ).filterByDrawerSetting()

        return eventSourceList.map { getEventViewState(it) }
    }

    override fun getLocalEventsByLimit(
        start: LocalDate,
        limit: Int,
        isForBefore: Boolean
    ): List<CalendarEventViewState> {
        // The filters are passed into the query here, instead of being applied afterwards by
        // filterByDrawerSetting.
        val eventSourceList = CalendarEventUtils.queryEventListByLimit(
            context = context,
            inclusiveStart = start,
            limit = limit,
            isForBefore = isForBefore,
            filterVisible = filterVisible,
            filterOutDeclined = filterOutDeclined,
        )
        return eventSourceList.map { getEventViewState(it) }
    }
}
