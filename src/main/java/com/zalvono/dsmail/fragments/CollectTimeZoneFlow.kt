/*
 * Maps each calendar event edit state to its timeZoneId string for subscribers.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventEditUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CollectTimeZoneFlow(
        private val flow: Flow<CalendarEventEditUiState>
) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>) {
        // A new wrapper is created for each collect call and never shared.
        flow.collect(CollectTimeZoneFlowCollector(collector))
    }
}
