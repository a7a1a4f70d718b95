/*
 * A reducer that sets isLoadingNext to mark a forward remote fetch as running until
 * LoadNextFetchFinished clears it.
 */
package com.zalvono.dsmail.viewmodel

object LoadNextFetchStarted : (CalendarEventsUiState) -> CalendarEventsUiState {
    override fun invoke(uiState: CalendarEventsUiState): CalendarEventsUiState =
        uiState.copy(isLoadingNext = true)
}
