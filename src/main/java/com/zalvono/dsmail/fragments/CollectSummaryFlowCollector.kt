/*
 * Forwards each edit state's summary to the wrapped string collector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventEditUiState
import kotlinx.coroutines.flow.FlowCollector

class CollectSummaryFlowCollector<T>(
        val collector: FlowCollector<String>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // The upstream emit suspends until the downstream collector has handled this summary.
        collector.emit((value as CalendarEventEditUiState).summary)
    }
}
