/*
 * Forwards the calendar list and the event filter list of each drawer state together, as one pair,
 * to the wrapped collector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.model.calendar.data.CalendarItem
import com.zalvono.dsmail.viewmodel.CalendarDrawerUiState
import com.zalvono.dsmail.viewmodel.EventFilterItem
import kotlinx.coroutines.flow.FlowCollector

class CalendarAndEventFilterMapCollector(
    private val collector: FlowCollector<Pair<List<CalendarItem>, List<EventFilterItem>>>
) : FlowCollector<CalendarDrawerUiState> {
    override suspend fun emit(value: CalendarDrawerUiState) {
        // Every state is forwarded, even when both lists equal those of the previous state.
        collector.emit(Pair(value.calendarItemList, value.eventFilterItemList))
    }
}
