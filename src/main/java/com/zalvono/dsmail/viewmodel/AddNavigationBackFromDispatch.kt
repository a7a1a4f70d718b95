/*
 * Single shared reducer that appends NavigationBack to the event list; each call adds another
 * entry, so repeated calls queue duplicates.
 */
package com.zalvono.dsmail.viewmodel

internal object AddNavigationBackFromDispatch : (CalendarEventDetailUiState) -> CalendarEventDetailUiState {
    override fun invoke(previousUiState: CalendarEventDetailUiState): CalendarEventDetailUiState =
        previousUiState.copy(
            uiStateEventList = previousUiState.uiStateEventList + CalendarEventDetailUiStateEvent.NavigationBack,
        )
}
