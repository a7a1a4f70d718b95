/*
 * Offers the processing flag of a calendar events UI state flow as a flow of Boolean.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventsUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IsProcessingFlow(
    private val upstream: Flow<CalendarEventsUiState>
): Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collector gets its own wrapper, and this call suspends until the upstream
        // collection ends.
        upstream.collect(IsProcessingCollector(collector))
    }
}
