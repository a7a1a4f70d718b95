/*
 * Reducer that appends the given error-message event to the edit state's event list and leaves
 * every other field unchanged.
 */
package com.zalvono.dsmail.viewmodel

internal class CalendarEventEditUpdateErrorMessage(private val messageEvent: CalendarEventEditUiStateEvent.ShowErrorMessage) :
    (CalendarEventEditUiState) -> CalendarEventEditUiState {
    override fun invoke(uiState: CalendarEventEditUiState): CalendarEventEditUiState {
        return uiState.copy(
            uiStateEventList = uiState.uiStateEventList + messageEvent
        )
    }
}
