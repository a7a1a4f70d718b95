/*
 * Presents a CalendarEventsUiState flow as a flow of event view-state lists, using
 * CalendarEventListMapCollector to project each state.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventViewState
import com.zalvono.dsmail.viewmodel.CalendarEventsUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CalendarEventListMapFlow(private val sourceFlow: Flow<CalendarEventsUiState>) :
    Flow<List<CalendarEventViewState>> {
    override suspend fun collect(collector: FlowCollector<List<CalendarEventViewState>>) {
        // Each collect call collects the source again through a new wrapper, and errors or
        // cancellation from the source pass through unchanged.
        sourceFlow.collect(
            CalendarEventListMapCollector(
                collector
            )
        )
    }
}
