/*
 * Reducer that appends the given no-invite-mail-sender error event to the pending UI event list,
 * leaving the rest of the state as is.
 */
package com.zalvono.dsmail.viewmodel

internal class AddNoInviteMailSenderErrorOnSubmit(
    private val uiStateEvent: CalendarEventsUiStateEvent.ShowNoInviteMailSenderError
) : (CalendarEventsUiState) -> CalendarEventsUiState {
    override fun invoke(uiState: CalendarEventsUiState): CalendarEventsUiState {
        return uiState.copy(
            uiStateEventList = uiState.uiStateEventList + uiStateEvent
        )
    }
}
