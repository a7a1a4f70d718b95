/*
 * Reducer that replaces the displayed calendar view states with the given list as a whole and
 * leaves the pending UI event list untouched.
 */
package com.zalvono.dsmail.viewmodel

internal class ReplaceDisplayEvents(
    private val localDisplayEvents: List<CalendarEventViewState>
) : (CalendarEventsUiState) -> CalendarEventsUiState {
    override fun invoke(uiState: CalendarEventsUiState): CalendarEventsUiState {
        return uiState.copy(
            calendarViewStates = localDisplayEvents
        )
    }
}
