/*
 * Reducer that turns processing off on a copied state, with the same effect as the exception
 * reducer.
 */
package com.zalvono.dsmail.viewmodel

internal object CalendarEventEditCreateApiPostResult : (CalendarEventEditUiState) -> CalendarEventEditUiState {
    override fun invoke(state: CalendarEventEditUiState): CalendarEventEditUiState =
        state.copy(isProcessing = false)
}
