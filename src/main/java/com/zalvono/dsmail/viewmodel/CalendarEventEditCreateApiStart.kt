/*
 * Reducer that sets the processing flag on a copied UI state and leaves other fields intact.
 */
package com.zalvono.dsmail.viewmodel

internal object CalendarEventEditCreateApiStart : (CalendarEventEditUiState) -> CalendarEventEditUiState {
    override fun invoke(state: CalendarEventEditUiState): CalendarEventEditUiState =
        state.copy(isProcessing = true)
}
