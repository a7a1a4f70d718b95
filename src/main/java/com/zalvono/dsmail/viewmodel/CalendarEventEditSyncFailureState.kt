/*
 * Reducer for a failed sync that clears processing, with the same effect as the success reducer.
 */
package com.zalvono.dsmail.viewmodel

internal object CalendarEventEditSyncFailureState : (CalendarEventEditUiState) -> CalendarEventEditUiState {
    override fun invoke(state: CalendarEventEditUiState): CalendarEventEditUiState =
        state.copy(
            isProcessing = false
        )
}
