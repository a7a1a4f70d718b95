/*
 * Reducer that appends a focus-date event for the selected date to the pending UI event list.
 */
package com.zalvono.dsmail.viewmodel

internal class AddFocusDate(
    private val intent: CalendarEventsIntent
) : (CalendarEventsUiState) -> CalendarEventsUiState {
    override fun invoke(uiState: CalendarEventsUiState): CalendarEventsUiState {
        // The cast throws unless the intent is SelectDate; equal intents give the same id.
        val localDate = (intent as CalendarEventsIntent.SelectDate).localDate
        val uiStateEventList = uiState.uiStateEventList + CalendarEventsUiStateEvent.FocusDate(
            id = intent.hashCode().toLong(), localDate = localDate
        )
        return uiState.copy(uiStateEventList = uiStateEventList)
    }
}
