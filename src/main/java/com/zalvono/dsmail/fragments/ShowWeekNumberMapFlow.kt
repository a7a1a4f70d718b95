/*
 * Exposes a MonthViewUiState flow as a Boolean flow of its showWeekNumber flag, by way of
 * ShowWeekNumberMapCollector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.MonthViewUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ShowWeekNumberMapFlow(private val sourceFlow: Flow<MonthViewUiState>) :
    Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Equal flags from consecutive states are each passed on.
        sourceFlow.collect(
            ShowWeekNumberMapCollector(
                collector
            )
        )
    }
}
