/*
 * Maps a CalendarEventsUiState flow to a flow of Month values by collecting the source through
 * CurrentDateMapCollector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventsUiState
import java.time.Month
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CurrentDateMapFlow(private val sourceFlow: Flow<CalendarEventsUiState>) :
    Flow<Month> {
    override suspend fun collect(collector: FlowCollector<Month>) {
        // Consecutive states in the same month each emit that month again.
        sourceFlow.collect(
            CurrentDateMapCollector(
                collector
            )
        )
    }
}
