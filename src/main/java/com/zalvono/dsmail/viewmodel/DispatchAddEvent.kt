/*
 * Generic reducer that appends any UI state event to the end of the pending event list and copies
 * all other fields unchanged.
 */
package com.zalvono.dsmail.viewmodel

internal class DispatchAddEvent(
    private val event: CalendarEventEditUiStateEvent,
) : (CalendarEventEditUiState) -> CalendarEventEditUiState {
    override fun invoke(state: CalendarEventEditUiState): CalendarEventEditUiState {
        return state.copy(
            uiStateEventList = state.uiStateEventList + event
        )
    }
}
