/*
 * Builds the fetcher that extends the event list forward in time. Local and remote loading both
 * anchor on the latest start time among the events shown before the fetch. The remote path keeps
 * the shown events that end at or after that anchor. It sets isLoadingNext around the view model's
 * remote fetch and requests FETCH_NEXT_BY_LIMIT with only an end bound.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.model.work.calendar.CalendarEventListComplexWork
import com.zalvono.dsmail.viewmodel.BaseEventsViewModel.LoadMoreEventFetcher
import java.time.LocalDateTime

// Fetcher that loads the events following the ones already shown.
fun BaseEventsViewModel.createLoadNextEventFetcher(): LoadMoreEventFetcher {
    // This is captured so that calls name the view model's fetchRemoteEventList and not the
    // anonymous fetcher's own method of the same name.
    val viewModel = this
    return object : LoadMoreEventFetcher() {

        override fun getLocalEventsByLimit(): List<CalendarEventViewState> {
            val endTime = getPreviousMaxEndDateTime()
            // Asks for up to 50 local events from the anchor's date; the prev fetcher passes true
            // for this flag.
            return viewModel.eventRepository.getLocalEventsByLimit(endTime.toLocalDate(), 50, false)
        }

        override suspend fun fetchRemoteEventList() {
            val endTime = getPreviousMaxEndDateTime()
            // With an anchor of 10:00, an event ending at 10:00 is kept and one ending at 09:59 is
            // dropped.
            val calendarEventModels = ArrayList<CalendarEventViewState>().apply {
                currentDisplayEvents.filter { calendarEventModel ->
                    calendarEventModel.calendarEventTimeInfo.endDateTime.compareTo(endTime) >= 0
                }.forEach {
                    add(it)
                }
            }

            viewModel.updateUiState(LoadNextFetchStarted)
            val approach: List<CalendarEventListComplexWork.APPROACH> = listOf(CalendarEventListComplexWork.APPROACH.FETCH_NEXT_BY_LIMIT)
            viewModel.fetchRemoteEventList(calendarEventModels, null, endTime, approach)
            viewModel.updateUiState(LoadNextFetchFinished)
        }

        // Latest start time among the events shown before the fetch, or now when there were none.
        private fun getPreviousMaxEndDateTime(): LocalDateTime =
            previousEventsBeforeFetch.map {
                it.calendarEventTimeInfo.startDateTimeWithCurrentZone
            }.maxWithOrNull { first, second ->
                first.compareTo(second)
            } ?: LocalDateTime.now()
    }
}
