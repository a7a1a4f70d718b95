/*
 * Collector that turns each edit state into its start date-time before passing it on.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventEditUiState
import java.time.LocalDateTime
import kotlinx.coroutines.flow.FlowCollector

class CollectStartDateTimeFlowCollector<T>(
        val collector: FlowCollector<LocalDateTime>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Any value that is not a CalendarEventEditUiState throws ClassCastException.
        collector.emit((value as CalendarEventEditUiState).startDateTime)
    }
}
