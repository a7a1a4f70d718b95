/*
 * Forwards each drawer UI state's calendarItemList to a list collector, with one emission per
 * upstream state.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.model.calendar.data.CalendarItem
import com.zalvono.dsmail.viewmodel.CalendarDrawerUiState
import kotlinx.coroutines.flow.FlowCollector

class SelectedCalendarItemCollector(
    private val downstream: FlowCollector<List<CalendarItem>>
) : FlowCollector<CalendarDrawerUiState> {

    override suspend fun emit(value: CalendarDrawerUiState) {
            // The whole list is sent even when it is unchanged or empty.
            downstream.emit(value.calendarItemList)
    }
}
