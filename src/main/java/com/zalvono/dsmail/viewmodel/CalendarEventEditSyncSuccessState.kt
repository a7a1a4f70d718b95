/*
 * Reducer applied on sync success that clears processing before the callback notifies the update
 * and leaves.
 */
package com.zalvono.dsmail.viewmodel

internal object CalendarEventEditSyncSuccessState : (CalendarEventEditUiState) -> CalendarEventEditUiState {
    override fun invoke(state: CalendarEventEditUiState): CalendarEventEditUiState =
        state.copy(
            isProcessing = false
        )
}
