/*
 * Clears only the refreshing flag. Unlike HandleGetEventsResetUpdate, it leaves firstFetchEvent as
 * it is.
 */
package com.zalvono.dsmail.viewmodel

internal object HandleGetEventsClearUpdate : (CalendarEventsUiState) -> CalendarEventsUiState {
    override fun invoke(uiState: CalendarEventsUiState): CalendarEventsUiState {
        return uiState.copy(isRefreshing = false)
    }
}
