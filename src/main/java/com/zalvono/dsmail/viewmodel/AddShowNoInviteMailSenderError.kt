/*
 * Appends the held ShowNoInviteMailSenderError event to the event list; the same instance is added
 * again each time this reducer runs.
 */
package com.zalvono.dsmail.viewmodel

internal class AddShowNoInviteMailSenderError(
    private val uiStateEvent: CalendarEventDetailUiStateEvent.ShowNoInviteMailSenderError,
) : (CalendarEventDetailUiState) -> CalendarEventDetailUiState {
    override fun invoke(previousUiState: CalendarEventDetailUiState): CalendarEventDetailUiState =
        previousUiState.copy(
            uiStateEventList = previousUiState.uiStateEventList + uiStateEvent,
        )
}
