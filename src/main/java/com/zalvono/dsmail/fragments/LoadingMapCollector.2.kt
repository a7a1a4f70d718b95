/*
 * Passes the isProcessing flag of each CalendarEventsUiState to a Boolean collector, once for each
 * state.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventsUiState
import kotlinx.coroutines.flow.FlowCollector

class LoadingMapCollector(private val downstream: FlowCollector<Boolean>) :
    FlowCollector<CalendarEventsUiState> {
    override suspend fun emit(value: CalendarEventsUiState) {
        downstream.emit(value.isProcessing)
    }
}
