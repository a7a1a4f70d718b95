/*
 * Reducer that turns a view-detail intent into a detail-screen navigation event and appends it to
 * the pending UI event list.
 */
package com.zalvono.dsmail.viewmodel

internal class AddEventDetailNavigation(
    private val intent: CalendarEventsIntent
) : (CalendarEventsUiState) -> CalendarEventsUiState {
    override fun invoke(uiState: CalendarEventsUiState): CalendarEventsUiState {
        val argumentBundle = CalendarEventDetailViewModel.getArgument(
            dateTimeIdentify = (intent as CalendarEventsIntent.ViewEventDetail).dateTimeIdentify
        )
        // The id is the intent's hash code, which RemoveConsumedEvents can match to drop this
        // entry from the list.
        val uiStateEventList = uiState.uiStateEventList + CalendarEventsUiStateEvent.EventDetailFragmentNavigation(
            id = intent.hashCode().toLong(), argument = argumentBundle
        )
        return uiState.copy(uiStateEventList = uiStateEventList)
    }
}
