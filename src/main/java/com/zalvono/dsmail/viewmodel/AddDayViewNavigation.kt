/*
 * Reducer that appends a day-view navigation event for the intent's date to the pending UI event
 * list.
 */
package com.zalvono.dsmail.viewmodel

internal class AddDayViewNavigation(
    private val intent: CalendarEventsIntent
) : (CalendarEventsUiState) -> CalendarEventsUiState {
    override fun invoke(uiState: CalendarEventsUiState): CalendarEventsUiState {
        // No id is passed here, unlike the other navigation reducers. The intent must be
        // NavigateToDayView or the cast throws.
        return uiState.copy(
            uiStateEventList = uiState.uiStateEventList +
                    CalendarEventsUiStateEvent.DayViewFragmentNavigation(
                        localDate = (intent as CalendarEventsIntent.NavigateToDayView).date
                    )
        )
    }
}
