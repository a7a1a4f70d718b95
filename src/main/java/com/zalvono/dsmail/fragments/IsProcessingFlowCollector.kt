/*
 * Receives every upstream edit UI state and emits its isProcessing value downstream, one emission
 * per state, repeats included.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventEditUiState
import kotlinx.coroutines.flow.FlowCollector

class IsProcessingFlowCollector(private val downstream: FlowCollector<Boolean>) :
    FlowCollector<CalendarEventEditUiState> {
    override suspend fun emit(value: CalendarEventEditUiState) {
        downstream.emit(value.isProcessing)
    }
}
