/*
 * Sets isProcessing to false and leaves the event list and every other field as they were.
 */
package com.zalvono.dsmail.viewmodel

internal object ClearFirstFlag : (CalendarEventDetailUiState) -> CalendarEventDetailUiState {
    override fun invoke(previousUiState: CalendarEventDetailUiState): CalendarEventDetailUiState =
        previousUiState.copy(
            isProcessing = false,
        )
}
