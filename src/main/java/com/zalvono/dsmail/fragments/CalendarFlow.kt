/*
 * Maps each edit state from the source to its calendar item, with one emission per state.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.model.calendar.data.CalendarItem
import com.zalvono.dsmail.viewmodel.CalendarEventEditUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CalendarFlow(private val source: Flow<CalendarEventEditUiState>) : Flow<CalendarItem?> {
    override suspend fun collect(collector: FlowCollector<CalendarItem?>) {
        // A null calendar is emitted as it is, and unchanged values are emitted again.
        source.collect { state ->
            collector.emit(state.calendar)
        }
    }
}
