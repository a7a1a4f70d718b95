/*
 * Emits the all-day flag of each edit state from the source, even when it has not changed.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventEditUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IsAllDayFlow(private val source: Flow<CalendarEventEditUiState>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Nothing runs until a collector calls collect.
        source.collect { state ->
            collector.emit(state.isAllDay)
        }
    }
}
