/*
 * Appends a confirm-server-send-mail event to the end of the pending UI event list, leaving
 * earlier events and the processing flag as they are.
 */
package com.zalvono.dsmail.viewmodel

class DeleteSyncAddConfirmEvent(
    private val checkServerInviteEvent: CalendarEventDetailUiStateEvent.ConfirmServerSendMailOnDelete,
) : (CalendarEventDetailUiState) -> CalendarEventDetailUiState {
    override fun invoke(uiState: CalendarEventDetailUiState): CalendarEventDetailUiState {
        return uiState.copy(uiStateEventList = uiState.uiStateEventList + checkServerInviteEvent)
    }
}
