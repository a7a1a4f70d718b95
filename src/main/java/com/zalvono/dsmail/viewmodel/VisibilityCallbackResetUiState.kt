/*
 * Clears the processing flag after a visibility sync callback, copying every other state field
 * unchanged.
 */
package com.zalvono.dsmail.viewmodel

object VisibilityCallbackResetUiState : (CalendarEventDetailUiState) -> CalendarEventDetailUiState {
    override fun invoke(uiState: CalendarEventDetailUiState): CalendarEventDetailUiState {
        return uiState.copy(isProcessing = false)
    }
}
