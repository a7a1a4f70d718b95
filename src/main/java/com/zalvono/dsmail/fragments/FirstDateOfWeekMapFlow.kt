/*
 * Turns a MonthViewUiState flow into a DayOfWeek flow, wrapping the given collector in
 * FirstDateOfWeekMapCollector on each collect call.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.MonthViewUiState
import java.time.DayOfWeek
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FirstDateOfWeekMapFlow(private val sourceFlow: Flow<MonthViewUiState>) :
    Flow<DayOfWeek> {
    override suspend fun collect(collector: FlowCollector<DayOfWeek>) {
        // Repeated values are emitted again, because nothing here filters out duplicates.
        sourceFlow.collect(
            FirstDateOfWeekMapCollector(
                collector
            )
        )
    }
}
