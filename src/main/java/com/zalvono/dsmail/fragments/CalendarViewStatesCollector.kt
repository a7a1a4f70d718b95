/*
 * Forwards only the calendar view state list from each calendar events UI state to the wrapped
 * collector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventViewState
import com.zalvono.dsmail.viewmodel.CalendarEventsUiState
import kotlinx.coroutines.flow.FlowCollector

class CalendarViewStatesCollector(
    private val downstream: FlowCollector<List<CalendarEventViewState>>,
) : FlowCollector<CalendarEventsUiState> {
    override suspend fun emit(value: CalendarEventsUiState) {
        // One emit per state, unfiltered and without deduplication; errors from downstream
        // propagate back upstream.
        downstream.emit(value.calendarViewStates)
    }
}
