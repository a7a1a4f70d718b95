/*
 * Reducer that appends the updated-event notice and then the navigation-back event. The list keeps
 * that order, so anything reading it in sequence reaches the update before the back navigation.
 */
package com.zalvono.dsmail.viewmodel

internal class CalendarEventEditNotifyUpdatedAndLeave(
    private val onEventUpdatedEvent: CalendarEventEditUiStateEvent,
    private val backEvent: CalendarEventEditUiStateEvent.NavigationBack
) : (CalendarEventEditUiState) -> CalendarEventEditUiState {
    override fun invoke(state: CalendarEventEditUiState): CalendarEventEditUiState =
        state.copy(
            uiStateEventList = state.uiStateEventList + onEventUpdatedEvent + backEvent
        )
}
