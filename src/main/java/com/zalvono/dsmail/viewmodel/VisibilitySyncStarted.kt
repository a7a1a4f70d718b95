/*
 * Sets the processing flag when a visibility sync begins, leaving all other state fields as they
 * are.
 */
package com.zalvono.dsmail.viewmodel

object VisibilitySyncStarted : (CalendarEventDetailUiState) -> CalendarEventDetailUiState {
    override fun invoke(uiState: CalendarEventDetailUiState): CalendarEventDetailUiState {
        return uiState.copy(isProcessing = true)
    }
}
