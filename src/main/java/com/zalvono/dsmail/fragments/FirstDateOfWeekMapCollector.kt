/*
 * Passes the firstDateOfWeek of each MonthViewUiState to a DayOfWeek collector, once for each
 * incoming state.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.MonthViewUiState
import java.time.DayOfWeek
import kotlinx.coroutines.flow.FlowCollector

class FirstDateOfWeekMapCollector(private val downstream: FlowCollector<DayOfWeek>) :
    FlowCollector<MonthViewUiState> {
    override suspend fun emit(value: MonthViewUiState) {
        downstream.emit(value.firstDateOfWeek)
    }
}
