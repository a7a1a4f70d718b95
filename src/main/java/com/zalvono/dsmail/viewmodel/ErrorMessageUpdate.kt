/*
 * A state reducer that appends one error-message event after those already pending in the UI event
 * list and copies every other field unchanged.
 */
package com.zalvono.dsmail.viewmodel

class ErrorMessageUpdate(private val showMessage: CalendarEventsUiStateEvent.ShowErrorMessage) : (CalendarEventsUiState) -> CalendarEventsUiState {
    override fun invoke(uiState: CalendarEventsUiState): CalendarEventsUiState =
        uiState.copy(
            uiStateEventList = uiState.uiStateEventList + showMessage
        )
}
