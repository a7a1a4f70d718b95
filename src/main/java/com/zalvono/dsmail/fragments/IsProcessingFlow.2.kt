/*
 * Exposes the isProcessing flag of each edit UI state as a Boolean flow, handing every upstream
 * value to an IsProcessingFlowCollector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventEditUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IsProcessingFlow(private val flow: Flow<CalendarEventEditUiState>) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(IsProcessingFlowCollector(collector))
    }
}
