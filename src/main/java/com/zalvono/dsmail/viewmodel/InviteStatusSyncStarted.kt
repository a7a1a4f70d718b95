/*
 * Sets the processing flag when an invite status sync starts, copying all other state fields
 * unchanged.
 */
package com.zalvono.dsmail.viewmodel

object InviteStatusSyncStarted : (CalendarEventDetailUiState) -> CalendarEventDetailUiState {
    override fun invoke(uiState: CalendarEventDetailUiState): CalendarEventDetailUiState {
        return uiState.copy(isProcessing = true)
    }
}
