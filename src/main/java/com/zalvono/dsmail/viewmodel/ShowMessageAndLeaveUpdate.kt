/*
 * A state reducer that queues a show-message-and-leave event after any pending UI events. Unlike
 * the delete update, it adds no separate navigate-back event.
 */
package com.zalvono.dsmail.viewmodel

internal class ShowMessageAndLeaveUpdate(
    private val showMessageAndLeave: CalendarEventDetailUiStateEvent.ShowMessageAndLeave,
) : (CalendarEventDetailUiState) -> CalendarEventDetailUiState {
    override fun invoke(oldState: CalendarEventDetailUiState): CalendarEventDetailUiState {
        return oldState.copy(
            uiStateEventList = oldState.uiStateEventList + showMessageAndLeave,
        )
    }
}
