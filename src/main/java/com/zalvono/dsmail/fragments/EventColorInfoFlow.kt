/*
 * Passes on the color info pair from every edit state the source emits, without checking for
 * change.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventEditUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EventColorInfoFlow(private val source: Flow<CalendarEventEditUiState>) : Flow<Pair<String, String>> {
    override suspend fun collect(collector: FlowCollector<Pair<String, String>>) {
        // The pair order is kept as the state holds it.
        source.collect { state ->
            collector.emit(state.eventColorInfo)
        }
    }
}
