/*
 * Reducer that queues a calendar selector event carrying the calendars given at construction. An
 * empty list is passed through as it is, since nothing here checks it.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.model.calendar.data.CalendarItem

internal class CalendarEventEditShowCalendarSelector(private val calendarItemList: List<CalendarItem>):
    (CalendarEventEditUiState) -> CalendarEventEditUiState {
    override fun invoke(state: CalendarEventEditUiState): CalendarEventEditUiState =
        state.copy(
            uiStateEventList = state.uiStateEventList + CalendarEventEditUiStateEvent.ShowCalendarSelector(calendarItemList)
        )
}
