/*
 * Passes the LocalDate-keyed singleDayDisplayInfoMap of each MonthViewUiState on to a downstream
 * map collector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.MonthViewUiState
import com.zalvono.dsmail.viewmodel.SingleDayDisplayInfo
import java.time.LocalDate
import kotlinx.coroutines.flow.FlowCollector

class SchemeDatesMapCollector(private val downstream: FlowCollector<Map<LocalDate, SingleDayDisplayInfo>>) :
    FlowCollector<MonthViewUiState>{
    override suspend fun emit(value: MonthViewUiState) {
        // An empty map is passed on like any other, so downstream gets one emission for every
        // state.
        downstream.emit(value.singleDayDisplayInfoMap)
    }
}
