/*
 * Reducer that returns a copy of the edit state with the no-invite-mail-sender error event added
 * to the end of its pending event list.
 */
package com.zalvono.dsmail.viewmodel

internal class CalendarEventEditShowSendInviteMailFail(private val uiStateEvent: CalendarEventEditUiStateEvent.ShowNoInviteMailSenderError) :
    (CalendarEventEditUiState) -> CalendarEventEditUiState {
    override fun invoke(uiState: CalendarEventEditUiState): CalendarEventEditUiState {
        return uiState.copy(
            uiStateEventList = uiState.uiStateEventList + uiStateEvent
        )
    }
}
