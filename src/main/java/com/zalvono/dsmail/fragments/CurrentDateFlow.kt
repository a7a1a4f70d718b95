/*
 * Presents the current date of each calendar events UI state as its own flow.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventsUiState
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CurrentDateFlow(
    private val upstream: Flow<CalendarEventsUiState>
): Flow<LocalDate> {
    override suspend fun collect(collector: FlowCollector<LocalDate>) {
        // Collection is delegated to the upstream flow, which runs anew for every collector.
        upstream.collect(CurrentDateCollector(collector))
    }
}
