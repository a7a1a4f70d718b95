/*
 * Reducer with the same behavior as AddFocusTimeOfEvent: it appends the given focus-time event to
 * the pending UI event list.
 */
package com.zalvono.dsmail.viewmodel

internal class AddFocusTimeOfNow(
    private val uiStateEvent: CalendarEventsUiStateEvent.FocusTime
) : (CalendarEventsUiState) -> CalendarEventsUiState {
    override fun invoke(uiState: CalendarEventsUiState): CalendarEventsUiState {
        return uiState.copy(
            uiStateEventList = uiState.uiStateEventList + uiStateEvent
        )
    }
}
