/*
 * Ends the delete sync's loading state and copies every other field of the UI state unchanged.
 */
package com.zalvono.dsmail.viewmodel

/**
 * Only disable processing loading view.
 */
internal object DeleteCalendarSyncEndUpdate : (CalendarEventsUiState) -> CalendarEventsUiState {
    override fun invoke(uiState: CalendarEventsUiState): CalendarEventsUiState {
        return uiState.copy(isProcessing = false)
    }
}
