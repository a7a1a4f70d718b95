/*
 * Receives each edit UI state and emits its location downstream, one emission per state. A
 * location equal to the last one is still passed on, not dropped.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.model.calendar.data.CalendarEventLocation
import com.zalvono.dsmail.viewmodel.CalendarEventEditUiState
import kotlinx.coroutines.flow.FlowCollector

class LocationFlowCollector(private val downstream: FlowCollector<CalendarEventLocation>) :
    FlowCollector<CalendarEventEditUiState> {
    override suspend fun emit(value: CalendarEventEditUiState) {
        downstream.emit(value.location)
    }
}
