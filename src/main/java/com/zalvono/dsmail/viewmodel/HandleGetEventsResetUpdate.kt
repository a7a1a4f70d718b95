package com.zalvono.dsmail.viewmodel

internal object HandleGetEventsResetUpdate : (CalendarEventsUiState) -> CalendarEventsUiState {
    override fun invoke(uiState: CalendarEventsUiState): CalendarEventsUiState {
        // The first fetch has ended here: later fetches are not widened, and an empty list now
        // counts as no results. The view states and pending events stay as they are.
        return uiState.copy(isRefreshing = false, firstFetchEvent = false)
    }
}
