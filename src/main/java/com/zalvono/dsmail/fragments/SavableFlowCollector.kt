/*
 * Forwards each upstream state's isSavable flag downstream in arrival order, with no filtering of
 * repeated values.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventEditUiState
import kotlinx.coroutines.flow.FlowCollector

class SavableFlowCollector(private val downstream: FlowCollector<Boolean>) :
    FlowCollector<CalendarEventEditUiState> {
    override suspend fun emit(value: CalendarEventEditUiState) {
        downstream.emit(value.isSavable)
    }
}
