/*
 * Exposes an events UI-state flow as a flow of current-month event date sets by collecting
 * upstream through CurrentMonthEventDateCollector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventsUiState
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CurrentMonthEventDateFlow(
    private val upstream: Flow<CalendarEventsUiState>
) : Flow<Set<LocalDate>> {

    override suspend fun collect(
        collector: FlowCollector<Set<LocalDate>>
    ) {
        // Each collect call starts its own upstream collection and returns only when upstream
        // completes.
        upstream.collect(
            CurrentMonthEventDateCollector(
                collector
            )
        )
    }
}
