/*
 * Turns a MonthViewUiState flow into a flow of per-date display-info maps, collecting the source
 * through SchemeDatesMapCollector for each subscriber.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.MonthViewUiState
import com.zalvono.dsmail.viewmodel.SingleDayDisplayInfo
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SchemeDatesMapFlow(private val sourceFlow: Flow<MonthViewUiState>) :
    Flow<Map<LocalDate, SingleDayDisplayInfo>> {
    override suspend fun collect(collector: FlowCollector<Map<LocalDate, SingleDayDisplayInfo>>) {
        // A new wrapper is made on every collect call, so concurrent collectors never share one.
        sourceFlow.collect(
            SchemeDatesMapCollector(
                collector
            )
        )
    }
}
