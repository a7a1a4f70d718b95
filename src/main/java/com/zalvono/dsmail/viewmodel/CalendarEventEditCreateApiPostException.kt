/*
 * Reducer that returns a copy of the UI state with processing cleared and all else unchanged.
 */
package com.zalvono.dsmail.viewmodel

internal object CalendarEventEditCreateApiPostException : (CalendarEventEditUiState) -> CalendarEventEditUiState {
    override fun invoke(state: CalendarEventEditUiState): CalendarEventEditUiState =
        state.copy(isProcessing = false)
}
