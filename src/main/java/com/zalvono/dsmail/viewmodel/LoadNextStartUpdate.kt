package com.zalvono.dsmail.viewmodel

/**
 * Start to load the next events, so show the fetching state.
 */
internal object LoadNextStartUpdate : (CalendarEventsUiState) -> CalendarEventsUiState {
    override fun invoke(uiState: CalendarEventsUiState): CalendarEventsUiState {
        // Cleared by LoadNextEndUpdate; isRefreshing and isProcessing are separate flags.
        return uiState.copy(isLoadingNext = true)
    }
}
