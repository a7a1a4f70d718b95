/*
 * Sets the processing flag when view-source work begins. Other fields stay unchanged.
 */
package com.zalvono.dsmail.viewmodel

object ViewSourceStarted : (CalendarEventDetailUiState) -> CalendarEventDetailUiState {
    override fun invoke(uiState: CalendarEventDetailUiState): CalendarEventDetailUiState {
        return uiState.copy(isProcessing = true)
    }
}
