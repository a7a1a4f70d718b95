/*
 * Presents an events UI-state flow as a flow of uiStateEventList values by routing upstream
 * emissions through EventListChangedCollector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventsUiState
import com.zalvono.dsmail.viewmodel.CalendarEventsUiStateEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EventListChangedFlow(
    private val upstream: Flow<CalendarEventsUiState>
) : Flow<List<CalendarEventsUiStateEvent>> {

    override suspend fun collect(
        collector: FlowCollector<List<CalendarEventsUiStateEvent>>
    ) {
        // An empty list is forwarded like any other value, and nothing is skipped or deduplicated
        // before the collector sees it.
        upstream.collect(
            EventListChangedCollector(
                collector
            )
        )
    }
}
