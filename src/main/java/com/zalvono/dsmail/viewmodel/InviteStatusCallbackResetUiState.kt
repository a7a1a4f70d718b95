/*
 * Clears the processing flag once an invite status sync finishes, whether it succeeded or failed.
 */
package com.zalvono.dsmail.viewmodel

object InviteStatusCallbackResetUiState : (CalendarEventDetailUiState) -> CalendarEventDetailUiState {
    override fun invoke(uiState: CalendarEventDetailUiState): CalendarEventDetailUiState {
        return uiState.copy(isProcessing = false)
    }
}
