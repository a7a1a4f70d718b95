/*
 * Appends the held ConfirmSendInviteMail event to the end of the state's event list and copies
 * every other field of the previous state unchanged.
 */
package com.zalvono.dsmail.viewmodel

internal class AddConfirmSendInviteMail(
    private val confirmSendInviteMail: CalendarEventDetailUiStateEvent.ConfirmSendInviteMail,
) : (CalendarEventDetailUiState) -> CalendarEventDetailUiState {
    override fun invoke(previousUiState: CalendarEventDetailUiState): CalendarEventDetailUiState =
        previousUiState.copy(
            uiStateEventList = previousUiState.uiStateEventList + confirmSendInviteMail,
        )
}
