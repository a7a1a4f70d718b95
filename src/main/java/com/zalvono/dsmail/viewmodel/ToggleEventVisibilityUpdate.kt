package com.zalvono.dsmail.viewmodel

/**
 * Appends [newUiStateEvents] after the event visibility has been toggled.
 */
internal class ToggleEventVisibilityUpdate(
    private val newUiStateEvents: List<CalendarEventsUiStateEvent>
) : (CalendarEventsUiState) -> CalendarEventsUiState {

    override fun invoke(uiState: CalendarEventsUiState): CalendarEventsUiState {
        // Appended in the given order after pending events; an empty list adds nothing.
        return uiState.copy(
            uiStateEventList = uiState.uiStateEventList.plus(newUiStateEvents)
        )
    }
}
