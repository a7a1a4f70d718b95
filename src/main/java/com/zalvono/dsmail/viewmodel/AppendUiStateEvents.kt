/*
 * Appends a whole list of events in order and also sets isProcessing to false; an empty list only
 * clears the flag.
 */
package com.zalvono.dsmail.viewmodel

internal class AppendUiStateEvents(
    private val newUiStateEvents: List<CalendarEventDetailUiStateEvent>,
) : (CalendarEventDetailUiState) -> CalendarEventDetailUiState {
    override fun invoke(previousUiState: CalendarEventDetailUiState) =
        previousUiState.copy(
            isProcessing = false,
            uiStateEventList = previousUiState.uiStateEventList + newUiStateEvents,
        )
}
