/*
 * Used by checkSendInviteMail on both branches to clear isProcessing; it adds no events.
 */
package com.zalvono.dsmail.viewmodel

internal object InviteMailCheckDone : (CalendarEventDetailUiState) -> CalendarEventDetailUiState {
    override fun invoke(previousUiState: CalendarEventDetailUiState): CalendarEventDetailUiState =
        previousUiState.copy(
            isProcessing = false,
        )
}
