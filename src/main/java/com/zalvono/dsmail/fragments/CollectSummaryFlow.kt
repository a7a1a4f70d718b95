/*
 * Maps each calendar event edit state to its summary string, giving one output per upstream state.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventEditUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CollectSummaryFlow(
        private val flow: Flow<CalendarEventEditUiState>
) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>) {
        // Equal summaries are emitted again, not deduplicated.
        flow.collect(CollectSummaryFlowCollector(collector))
    }
}
