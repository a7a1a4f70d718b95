/*
 * Maps each events UI state to its set of current-month event dates and forwards that set to the
 * wrapped collector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventsUiState
import java.time.LocalDate
import kotlinx.coroutines.flow.FlowCollector

class CurrentMonthEventDateCollector(
    private val downstream: FlowCollector<Set<LocalDate>>
) : FlowCollector<CalendarEventsUiState> {

    override suspend fun emit(value: CalendarEventsUiState) {
        // Emits once for each upstream state, and equal sets are not filtered out.
        downstream.emit(value.datesContainsEventInCurrentMonth)
    }
}
