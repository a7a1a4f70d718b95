/*
 * A state reducer that leaves every field except the UI event list as it was.
 */
package com.zalvono.dsmail.viewmodel

internal class DeleteSuccessAndLeaveUpdate(
    private val eventRemovedEvent: CalendarEventDetailUiStateEvent.OnEventRemoved,
    private val navigationBack: CalendarEventDetailUiStateEvent.NavigationBack,
) : (CalendarEventDetailUiState) -> CalendarEventDetailUiState {
    override fun invoke(oldState: CalendarEventDetailUiState): CalendarEventDetailUiState {
        // Appends two events in order: the removal event comes before the navigate-back event, and
        // both go after any events still pending.
        return oldState.copy(uiStateEventList = oldState.uiStateEventList + eventRemovedEvent + navigationBack)
    }
}
