/*
 * Clears the processing flag after a successful delete sync that needs no invite mail. Other
 * fields are copied unchanged.
 */
package com.zalvono.dsmail.viewmodel

object DeleteCallbackResetUiState : (CalendarEventDetailUiState) -> CalendarEventDetailUiState {
    override fun invoke(uiState: CalendarEventDetailUiState): CalendarEventDetailUiState {
        return uiState.copy(isProcessing = false)
    }
}
