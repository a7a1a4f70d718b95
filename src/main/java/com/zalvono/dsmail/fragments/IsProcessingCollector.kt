/*
 * Passes along only the processing flag from each calendar events UI state.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventsUiState
import kotlinx.coroutines.flow.FlowCollector

class IsProcessingCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<CalendarEventsUiState> {
    override suspend fun emit(value: CalendarEventsUiState) {
        // Repeated equal flags are forwarded as they arrive.
        downstream.emit(value.isProcessing)
    }
}
