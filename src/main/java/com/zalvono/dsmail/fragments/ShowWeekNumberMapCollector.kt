/*
 * Passes the showWeekNumber flag of each MonthViewUiState to a Boolean collector, once for each
 * state.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.MonthViewUiState
import kotlinx.coroutines.flow.FlowCollector

class ShowWeekNumberMapCollector(private val downstream: FlowCollector<Boolean>) :
    FlowCollector<MonthViewUiState> {
    override suspend fun emit(value: MonthViewUiState) {
        downstream.emit(value.showWeekNumber)
    }
}
