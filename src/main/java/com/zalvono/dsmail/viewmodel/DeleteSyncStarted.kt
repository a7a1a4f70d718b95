/*
 * Sets the processing flag when a delete sync begins, keeping all other fields.
 */
package com.zalvono.dsmail.viewmodel

object DeleteSyncStarted : (CalendarEventDetailUiState) -> CalendarEventDetailUiState {
    override fun invoke(uiState: CalendarEventDetailUiState): CalendarEventDetailUiState {
        return uiState.copy(isProcessing = true)
    }
}
