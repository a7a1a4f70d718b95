/*
 * Pairs with LoadNextStartUpdate: it sets isLoadingNext back to false and keeps every other field.
 */
package com.zalvono.dsmail.viewmodel

// Remove loading view
internal object LoadNextEndUpdate : (CalendarEventsUiState) -> CalendarEventsUiState {
    override fun invoke(uiState: CalendarEventsUiState): CalendarEventsUiState {
        return uiState.copy(isLoadingNext = false)
    }
}
