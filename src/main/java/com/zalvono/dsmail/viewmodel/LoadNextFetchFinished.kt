/*
 * A reducer that marks the forward load as finished by clearing isLoadingNext; it pairs with
 * LoadNextFetchStarted.
 */
package com.zalvono.dsmail.viewmodel

object LoadNextFetchFinished : (CalendarEventsUiState) -> CalendarEventsUiState {
    override fun invoke(uiState: CalendarEventsUiState): CalendarEventsUiState =
        uiState.copy(isLoadingNext = false)
}
