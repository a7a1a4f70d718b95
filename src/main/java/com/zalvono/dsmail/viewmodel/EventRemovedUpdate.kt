/*
 * A state reducer that appends the given event-removed event to the pending UI event list and
 * leaves the processing flag and all other fields as they were.
 */
package com.zalvono.dsmail.viewmodel

class EventRemovedUpdate(
    private val eventRemovedEvent: CalendarEventsUiStateEvent.OnEventRemoved
) : (CalendarEventsUiState) -> CalendarEventsUiState {
    override fun invoke(uiState: CalendarEventsUiState): CalendarEventsUiState =
        uiState.copy(
            uiStateEventList = uiState.uiStateEventList + eventRemovedEvent,
        )
}
