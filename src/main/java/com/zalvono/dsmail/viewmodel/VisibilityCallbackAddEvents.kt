/*
 * Appends a show-message event and then an event-changed event to the pending UI event list, in
 * that order, so the message is queued before the event update. The processing flag is not touched
 * here.
 */
package com.zalvono.dsmail.viewmodel

class VisibilityCallbackAddEvents(
    private val visibilityMessage: CalendarEventDetailUiStateEvent.ShowMessage,
    private val eventChanged: CalendarEventDetailUiStateEvent.OnEventChanged,
) : (CalendarEventDetailUiState) -> CalendarEventDetailUiState {
    override fun invoke(uiState: CalendarEventDetailUiState): CalendarEventDetailUiState {
        return uiState.copy(
            uiStateEventList = uiState.uiStateEventList + visibilityMessage + eventChanged,
        )
    }
}
