/*
 * Replaces the displayed view states as a whole with newDisplayEvents. It appends EventListChanged
 * after any UI events already pending.
 */
package com.zalvono.dsmail.viewmodel

internal class FetchRemoteEventListUpdate(
    private val newDisplayEvents: List<CalendarEventViewState>
) : (CalendarEventsUiState) -> CalendarEventsUiState {
    override fun invoke(uiState: CalendarEventsUiState): CalendarEventsUiState {
        return uiState.copy(
            calendarViewStates = newDisplayEvents,
            uiStateEventList = uiState.uiStateEventList.plus(CalendarEventsUiStateEvent.EventListChanged)
        )
    }
}
