/*
 * A state reducer that appends one error-message event after any pending UI events. All other
 * state stays unchanged.
 */
package com.zalvono.dsmail.viewmodel

internal class ErrorMessageUpdate(
    private val showMessage: CalendarEventDetailUiStateEvent.ShowErrorMessage,
) : (CalendarEventDetailUiState) -> CalendarEventDetailUiState {
    override fun invoke(oldState: CalendarEventDetailUiState): CalendarEventDetailUiState {
        return oldState.copy(
            uiStateEventList = oldState.uiStateEventList + showMessage,
        )
    }
}
