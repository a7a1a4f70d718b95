/*
 * A reducer that only raises the refreshing flag and copies every other state field unchanged.
 */
package com.zalvono.dsmail.viewmodel

object RefreshStarted : (CalendarEventsUiState) -> CalendarEventsUiState {
    override fun invoke(uiState: CalendarEventsUiState): CalendarEventsUiState =
        uiState.copy(
            isRefreshing = true
        )
}
