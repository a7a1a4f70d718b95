/*
 * Reducer that marks the edit state savable exactly when its summary is non-empty; no other field
 * is checked.
 */
package com.zalvono.dsmail.viewmodel

internal object CalendarEventEditUpdateSavable : (CalendarEventEditUiState) -> CalendarEventEditUiState {
    override fun invoke(uiState: CalendarEventEditUiState): CalendarEventEditUiState {
        return uiState.copy(
            isSavable = (uiState.summary.isNotEmpty())
        )
    }
}
