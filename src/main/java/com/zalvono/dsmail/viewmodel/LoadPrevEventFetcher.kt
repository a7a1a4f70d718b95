/*
 * Builds the fetcher that extends the event list backward in time. Local and remote loading both
 * anchor on the earliest start time among the events shown before the fetch. The remote path keeps
 * the shown events that start at or before that anchor. It raises isLoadPreFetchRunning around the
 * view model's remote fetch and requests FETCH_PREV_BY_LIMIT with only a start bound.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.model.work.calendar.CalendarEventListComplexWork
import com.zalvono.dsmail.viewmodel.BaseEventsViewModel.LoadMoreEventFetcher
import java.time.LocalDateTime

// Fetcher that loads the events preceding the ones already shown.
fun BaseEventsViewModel.createLoadPrevEventFetcher(): LoadMoreEventFetcher {
    val viewModel = this
    return object : LoadMoreEventFetcher() {

        override fun getLocalEventsByLimit(): List<CalendarEventViewState> {
            val startTime = getPreviousMinStartDateTime()
            // Asks for up to 50 local events from the anchor's date; the next fetcher passes false
            // for this flag.
            return viewModel.eventRepository.getLocalEventsByLimit(startTime.toLocalDate(), 50, true)
        }

        override suspend fun fetchRemoteEventList() {
            val startTime = getPreviousMinStartDateTime()
            val calendarEventModels = ArrayList<CalendarEventViewState>().apply {
                // With an anchor of 08:00, events starting at 08:00 or 07:30 are kept and one
                // starting at 08:15 is dropped.
                currentDisplayEvents.filter { calendarEventModel ->
                    calendarEventModel.calendarEventTimeInfo.startDateTime.compareTo(startTime) <= 0
                }.forEach {
                    add(it)
                }
            }

            // The flag is set before the suspend call and cleared after it, so it stays true for
            // the whole remote fetch.
            viewModel.updateUiState {
                copy(isLoadPreFetchRunning = true)
            }
            val approach: List<CalendarEventListComplexWork.APPROACH> = listOf(CalendarEventListComplexWork.APPROACH.FETCH_PREV_BY_LIMIT)
            viewModel.fetchRemoteEventList(calendarEventModels, startTime, null, approach)
            viewModel.updateUiState {
                copy(isLoadPreFetchRunning = false)
            }
        }

        // Earliest start time among the events shown before the fetch, or now when there were none.
        private fun getPreviousMinStartDateTime(): LocalDateTime =
            previousEventsBeforeFetch.map { eventViewState ->
                eventViewState.calendarEventTimeInfo.startDateTimeWithCurrentZone
            }.minWithOrNull { first, second ->
                first.compareTo(second)
            } ?: LocalDateTime.now()
    }
}
