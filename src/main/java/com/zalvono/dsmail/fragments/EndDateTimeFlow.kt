/*
 * Maps each edit state from the source to its end date and time, with one value per state.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventEditUiState
import java.time.LocalDateTime
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EndDateTimeFlow(private val source: Flow<CalendarEventEditUiState>) : Flow<LocalDateTime> {
    override suspend fun collect(collector: FlowCollector<LocalDateTime>) {
        // Emitting inside the source's block makes the source wait for the downstream collector.
        source.collect { state ->
            collector.emit(state.endDateTime)
        }
    }
}
