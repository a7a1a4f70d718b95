/*
 * Ends view-source processing and appends the given UI event in one copy, so the flag and the
 * queued event change together in a single state update.
 */
package com.zalvono.dsmail.viewmodel

class ViewSourceAddEvent(
    private val uiStateEvent: CalendarEventDetailUiStateEvent
) : (CalendarEventDetailUiState) -> CalendarEventDetailUiState {
    override fun invoke(uiState: CalendarEventDetailUiState): CalendarEventDetailUiState {
        return uiState.copy(
            isProcessing = false,
            uiStateEventList = uiState.uiStateEventList + uiStateEvent
        )
    }
}
