/*
 * Reducer that appends a server-send-mail confirmation to the pending UI event list; its
 * constructor type admits only that one event variant.
 */
package com.zalvono.dsmail.viewmodel

internal class DispatchAddServerSendMailOnDirectCreate(
    private val event: CalendarEventEditUiStateEvent.ConfirmServerSendMailOnDirectCreate
) : (CalendarEventEditUiState) -> CalendarEventEditUiState {
    override fun invoke(state: CalendarEventEditUiState): CalendarEventEditUiState {
        return state.copy(
            uiStateEventList = state.uiStateEventList + event
        )
    }
}
