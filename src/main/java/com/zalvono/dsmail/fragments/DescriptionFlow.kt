/*
 * Emits the description of every edit state the source produces, in the same order.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventEditUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DescriptionFlow(private val source: Flow<CalendarEventEditUiState>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each call to collect starts a fresh collection of the source.
        source.collect { state ->
            collector.emit(state.description)
        }
    }
}
