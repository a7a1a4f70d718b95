/*
 * Same effect as SetFirstFlagTrue: marks the state as processing and leaves the event list and
 * detail info untouched.
 */
package com.zalvono.dsmail.viewmodel

internal object SetFirstFlagTrueOnDispatch : (CalendarEventDetailUiState) -> CalendarEventDetailUiState {
    override fun invoke(previousUiState: CalendarEventDetailUiState): CalendarEventDetailUiState =
        previousUiState.copy(
            isProcessing = true,
        )
}
