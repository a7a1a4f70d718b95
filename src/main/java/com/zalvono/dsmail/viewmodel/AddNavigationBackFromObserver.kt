/*
 * Appends NavigationBack to the event list exactly as AddNavigationBackFromDispatch does, without
 * checking whether one is already queued.
 */
package com.zalvono.dsmail.viewmodel

internal object AddNavigationBackFromObserver : (CalendarEventDetailUiState) -> CalendarEventDetailUiState {
    override fun invoke(previousUiState: CalendarEventDetailUiState): CalendarEventDetailUiState =
        previousUiState.copy(
            uiStateEventList = previousUiState.uiStateEventList + CalendarEventDetailUiStateEvent.NavigationBack,
        )
}
