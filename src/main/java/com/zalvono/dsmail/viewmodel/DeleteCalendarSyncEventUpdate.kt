package com.zalvono.dsmail.viewmodel

/**
 * Let UI layer confirm whether the server should send mail on delete.
 */
internal class DeleteCalendarSyncEventUpdate(
    private val checkServerInviteEvent: CalendarEventsUiStateEvent.ConfirmServerSendMailOnDelete
) : (CalendarEventsUiState) -> CalendarEventsUiState {
    override fun invoke(uiState: CalendarEventsUiState): CalendarEventsUiState {
        // Appended after any pending events; isProcessing is left untouched, so processing carries
        // on.
        return uiState.copy(
            uiStateEventList = uiState.uiStateEventList.plus(checkServerInviteEvent)
        )
    }
}
