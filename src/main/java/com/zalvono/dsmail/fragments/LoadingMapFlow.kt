/*
 * Exposes a CalendarEventsUiState flow as a Boolean flow of its isProcessing flag, by way of
 * LoadingMapCollector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventsUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LoadingMapFlow(private val sourceFlow: Flow<CalendarEventsUiState>) :
    Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Collection runs for as long as the source flow keeps running.
        sourceFlow.collect(
            LoadingMapCollector(
                collector
            )
        )
    }
}
