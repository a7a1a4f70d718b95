/*
 * Exposes the start date-time of each calendar event edit state as its own flow.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventEditUiState
import java.time.LocalDateTime
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CollectStartDateTimeFlow(
        private val flow: Flow<CalendarEventEditUiState>
) : Flow<LocalDateTime> {

    override suspend fun collect(collector: FlowCollector<LocalDateTime>) {
        // Every collect call collects the upstream flow again.
        flow.collect(CollectStartDateTimeFlowCollector(collector))
    }
}
