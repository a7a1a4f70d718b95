/*
 * Receives CalendarEventsUiState values and passes only their calendarViewStates list to the
 * wrapped downstream collector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventViewState
import com.zalvono.dsmail.viewmodel.CalendarEventsUiState
import kotlinx.coroutines.flow.FlowCollector

class CalendarEventListMapCollector(private val downstream: FlowCollector<List<CalendarEventViewState>>) :
    FlowCollector<CalendarEventsUiState> {
    override suspend fun emit(value: CalendarEventsUiState) {
        // Each incoming state makes exactly one emission, and nothing is filtered or deduplicated.
        downstream.emit(value.calendarViewStates)
    }
}
