/*
 * Reducer that appends the given invite-mail confirmation event to the end of the state's pending
 * UI event list and copies every other field unchanged.
 */
package com.zalvono.dsmail.viewmodel

internal class CheckSendInviteMailAppendConfirm(
    private val mail: CalendarEventEditUiStateEvent.ConfirmSendInviteMail,
) : (CalendarEventEditUiState) -> CalendarEventEditUiState {
    override fun invoke(state: CalendarEventEditUiState): CalendarEventEditUiState {
        return state.copy(
            uiStateEventList = state.uiStateEventList + mail
        )
    }
}
