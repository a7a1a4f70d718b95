/*
 * Reducer that only clears the processing flag, so any UI events already queued in the state stay
 * in place.
 */
package com.zalvono.dsmail.viewmodel

internal object CheckSendInviteMailReset : (CalendarEventEditUiState) -> CalendarEventEditUiState {
    override fun invoke(state: CalendarEventEditUiState): CalendarEventEditUiState {
        return state.copy(
            isProcessing = false,
        )
    }
}
