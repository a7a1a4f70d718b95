/*
 * Moves the UI state to targetDate and shows localDisplayEvents in place of the current view
 * states. It queues no UI event and leaves the refreshing and processing flags unchanged.
 */
package com.zalvono.dsmail.viewmodel

import java.time.LocalDate

internal class HandleGetEventsUpdate(
    private val targetDate: LocalDate,
    private val localDisplayEvents: List<CalendarEventViewState>
) : (CalendarEventsUiState) -> CalendarEventsUiState {
    override fun invoke(uiState: CalendarEventsUiState): CalendarEventsUiState {
        return uiState.copy(
            currentDate = targetDate,
            calendarViewStates = localDisplayEvents,
        )
    }
}
