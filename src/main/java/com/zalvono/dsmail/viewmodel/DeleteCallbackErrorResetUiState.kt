/*
 * Clears the processing flag after a failed delete sync, copying every other state field
 * unchanged.
 */
package com.zalvono.dsmail.viewmodel

object DeleteCallbackErrorResetUiState : (CalendarEventDetailUiState) -> CalendarEventDetailUiState {
    override fun invoke(uiState: CalendarEventDetailUiState): CalendarEventDetailUiState {
        return uiState.copy(isProcessing = false)
    }
}
