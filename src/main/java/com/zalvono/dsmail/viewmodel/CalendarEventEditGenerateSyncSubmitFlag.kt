/*
 * Reducer that sets processing to true, with the same effect as the create-start reducer.
 */
package com.zalvono.dsmail.viewmodel

internal object CalendarEventEditGenerateSyncSubmitFlag : (CalendarEventEditUiState) -> CalendarEventEditUiState {
    override fun invoke(state: CalendarEventEditUiState): CalendarEventEditUiState =
        state.copy(isProcessing = true)
}
