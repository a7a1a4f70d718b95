/*
 * Reducer that turns an edit-event intent into an edit-screen navigation event and appends it to
 * the pending list. The event carries the date-time identifier as its argument.
 */
package com.zalvono.dsmail.viewmodel

internal class AddEditEventNavigation(
    private val intent: CalendarEventsIntent
) : (CalendarEventsUiState) -> CalendarEventsUiState {
    override fun invoke(uiState: CalendarEventsUiState): CalendarEventsUiState {
        // The cast throws unless the intent is EditEvent.
        val argumentBundle = CalendarEventEditViewModel.editArgument(
            (intent as CalendarEventsIntent.EditEvent).dateTimeIdentify
        )
        val uiStateEventList = uiState.uiStateEventList + CalendarEventsUiStateEvent.EventEditFragmentNavigation(
            id = intent.hashCode().toLong(), argument = argumentBundle
        )
        return uiState.copy(uiStateEventList = uiStateEventList)
    }
}
