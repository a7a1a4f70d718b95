package com.zalvono.dsmail.viewmodel

/**
 * Start execute deleteCalendarSync, so enable the processing loading view.
 */
internal object DeleteCalendarSyncStartUpdate : (CalendarEventsUiState) -> CalendarEventsUiState {
    override fun invoke(uiState: CalendarEventsUiState): CalendarEventsUiState {
        // Only this flag changes; DeleteCalendarSyncEndUpdate clears it when the delete fails.
        return uiState.copy(isProcessing = true)
    }
}
