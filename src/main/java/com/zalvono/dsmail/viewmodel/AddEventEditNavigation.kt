/*
 * Adds the given edit-screen navigation event to the end of the pending event list; no other field
 * of the state changes.
 */
package com.zalvono.dsmail.viewmodel

internal class AddEventEditNavigation(
    private val navigationEvent: CalendarEventDetailUiStateEvent.EventEditFragmentNavigation,
) : (CalendarEventDetailUiState) -> CalendarEventDetailUiState {
    override fun invoke(previousUiState: CalendarEventDetailUiState): CalendarEventDetailUiState =
        previousUiState.copy(
            uiStateEventList = previousUiState.uiStateEventList + navigationEvent,
        )
}
