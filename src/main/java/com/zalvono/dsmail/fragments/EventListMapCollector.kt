/*
 * Relays calendarViewStates from each received UI state, so an identical list emitted twice
 * upstream still reaches the downstream collector twice.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventViewState
import com.zalvono.dsmail.viewmodel.CalendarEventsUiState

import kotlinx.coroutines.flow.FlowCollector

internal class EventListMapCollector(
    private val collector: FlowCollector<List<CalendarEventViewState>>
) : FlowCollector<CalendarEventsUiState> {
    override suspend fun emit(value: CalendarEventsUiState) {
        collector.emit(value.calendarViewStates)
    }
}
