/*
 * Appends one event-changed event to the end of the pending UI event list so the screen can react
 * to the updated event. Other fields are unchanged.
 */
package com.zalvono.dsmail.viewmodel

class InviteStatusCallbackAddEvent(
    private val eventChangedEvent: CalendarEventDetailUiStateEvent.OnEventChanged
) : (CalendarEventDetailUiState) -> CalendarEventDetailUiState {
    override fun invoke(uiState: CalendarEventDetailUiState): CalendarEventDetailUiState {
        return uiState.copy(
            uiStateEventList = uiState.uiStateEventList + eventChangedEvent
        )
    }
}
