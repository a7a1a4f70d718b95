/*
 * Reducer that appends the server send-mail confirmation event to the queued UI events. The caller
 * builds the event instance, and it is added unchanged.
 */
package com.zalvono.dsmail.viewmodel

internal class CalendarEventEditGenerateSyncAddInvite(
    private val checkServerInviteEvent: CalendarEventEditUiStateEvent.ConfirmServerSendMailOnSubmit
) : (CalendarEventEditUiState) -> CalendarEventEditUiState {
    override fun invoke(state: CalendarEventEditUiState): CalendarEventEditUiState =
        state.copy(
            uiStateEventList = state.uiStateEventList + checkServerInviteEvent
        )
}
