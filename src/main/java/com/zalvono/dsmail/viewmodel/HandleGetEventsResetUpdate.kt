package com.zalvono.dsmail.viewmodel

internal object HandleGetEventsResetUpdate : (CalendarEventsUiState) -> CalendarEventsUiState {
    override fun invoke(uiState: CalendarEventsUiState): CalendarEventsUiState {
        // Only isRefreshing changes here; the view states and pending events stay as they are.
        return uiState.copy(isRefreshing = false)
    }
}
