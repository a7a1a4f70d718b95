/*
 * Runs a keyword search over calendar events. fetchEvents asks CalendarEventHelper.listEvent for
 * matches and records the identify keys the result reports. It then reads the matching events from
 * local storage. Both local query methods are limited to the keys collected so far, so they return
 * an empty list until a fetch has delivered keys. Keys build up across fetches on the same
 * instance, and nothing here removes them.
 */
package com.zalvono.dsmail.repository

import com.zalvono.dsmail.model.calendar.CalendarEventHelper
import com.zalvono.dsmail.model.work.calendar.CalendarEventListComplexWork
import com.zalvono.dsmail.providers.calendar.CalendarEventUtils
import com.zalvono.dsmail.repository.IfCalendarEventRepository.FetchResult
import com.zalvono.dsmail.util.time.DateTimeUtilities
import com.zalvono.dsmail.viewmodel.CalendarEventViewState
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * The search keyword is fixed per instance and is sent with every listEvent call.
 */
class SearchEventRepository(private val searchKeyword: String) : IfCalendarEventRepository {
    
    /**
     * Holds the union of remote identify keys from all completed fetches, and it is the only
     * filter that ties local rows to this search.
     */
    private val remoteIdentifyKeys = mutableSetOf<String>()

    override suspend fun fetchEvents(
        startDateTime: LocalDateTime,
        endDateTime: LocalDateTime,
        fetchApproaches: List<CalendarEventListComplexWork.APPROACH>,
        calendarIds: Set<String>
    ): FetchResult = withContext(Dispatchers.IO) {
        // Turns listEvent's callback into a suspending result, and the coroutine resumes once the
        // callback fires. The span's LocalDates come from the result's own epochs, converted in
        // the device's default zone, and not from the requested LocalDateTimes.
        suspendCancellableCoroutine { cont ->
            CalendarEventHelper.listEvent(
                startDateTime,
                endDateTime,
                fetchApproaches,
                calendarIds,
                searchKeyword
            ) { result ->
                val startLocalDate = DateTimeUtilities.getLocalDate(result.startEpoch, ZoneId.systemDefault())
                val endLocalDate = DateTimeUtilities.getLocalDate(result.endEpoch, ZoneId.systemDefault())
                // The keys are added before getLocalEvents runs, so the local query already
                // includes this fetch's matches.
                remoteIdentifyKeys.addAll(result.remoteIdentifyKeys)
                cont.resume(
                    FetchResult(
                        startLocalDate = startLocalDate,
                        endLocalDate = endLocalDate,
                        events = getLocalEvents(startLocalDate, endLocalDate),
                        isSuccess = result.isSuccess
                    ),
                    null
                )
            }
        }
    }

    override fun getLocalEvents(
        start: LocalDate,
        end: LocalDate
    ): List<CalendarEventViewState> {
        // With no keys collected, the local query is skipped entirely.
        if (remoteIdentifyKeys.isEmpty()) return emptyList()

        // The day after end is passed as the upper bound. A span ending on day 10 is therefore
        // queried with day 11, so events on the last day are reached.
        return CalendarEventUtils.queryEventList(
            context,
            start,
            end.plusDays(1),
            remoteIdentifyKeys.toList()
        ).filterByDrawerSetting().map { calendarEvent, -> getEventViewState(calendarEvent) }
    }

    override fun getLocalEventsByLimit(
        start: LocalDate,
        limit: Int,
        isForBefore: Boolean
    ): List<CalendarEventViewState> {
        if (remoteIdentifyKeys.isEmpty()) return emptyList()

        // Hidden and declined filtering is handed to the query as the filterVisible and
        // filterOutDeclined flags, not done through filterByDrawerSetting.
        return CalendarEventUtils.queryEventListByLimit(
            context,
            start,
            limit,
            isForBefore,
            filterVisible,
            filterOutDeclined,
            remoteIdentifyKeys.toList()
        ).map { calendarEvent ->
            getEventViewState(calendarEvent)
        }
    }
}
