/*
 * Passes each incoming state's datesContainsEventInCurrentMonth set to the wrapped collector,
 * suspending until that collector has handled the value.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventsUiState

import java.time.LocalDate

import kotlinx.coroutines.flow.FlowCollector

internal class DatesContainsEventMapCollector(
    private val collector: FlowCollector<Set<LocalDate>>
) : FlowCollector<CalendarEventsUiState> {
    override suspend fun emit(value: CalendarEventsUiState) {
        collector.emit(value.datesContainsEventInCurrentMonth)
    }

}
