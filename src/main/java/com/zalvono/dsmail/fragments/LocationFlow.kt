/*
 * Exposes the location of each edit UI state as a flow of CalendarEventLocation values.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.model.calendar.data.CalendarEventLocation
import com.zalvono.dsmail.viewmodel.CalendarEventEditUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LocationFlow(private val flow: Flow<CalendarEventEditUiState>) : Flow<CalendarEventLocation> {

    override suspend fun collect(collector: FlowCollector<CalendarEventLocation>) {
        // Each collect call subscribes to the upstream flow anew with its own adapter, so separate
        // collectors share nothing here.
        flow.collect(LocationFlowCollector(collector))
    }
}
