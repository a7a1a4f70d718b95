/*
 * Reducer that appends an event to show the repeat setting selector to the pending UI event list.
 * The event carries the week start day given at construction.
 */
package com.zalvono.dsmail.viewmodel

import java.time.DayOfWeek

internal class DispatchShowRepeatSettingSelector(
    private val weekStart: DayOfWeek
) : (CalendarEventEditUiState) -> CalendarEventEditUiState {
    override fun invoke(state: CalendarEventEditUiState): CalendarEventEditUiState {
        val event = CalendarEventEditUiStateEvent.ShowRepeatSettingSelector(weekStart)
        return state.copy(
            uiStateEventList = state.uiStateEventList + event
        )
    }
}
