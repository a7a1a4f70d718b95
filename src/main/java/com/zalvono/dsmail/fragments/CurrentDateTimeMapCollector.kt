/*
 * Forwards each received calendar UI state downstream as its currentDate, one emission per state,
 * with no filtering or deduplication of repeated dates.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventsUiState

import java.time.LocalDate

import kotlinx.coroutines.flow.FlowCollector

internal class CurrentDateTimeMapCollector(
    private val collector: FlowCollector<LocalDate>
) : FlowCollector<CalendarEventsUiState> {
    override suspend fun emit(value: CalendarEventsUiState) {
        collector.emit(value.currentDate)
    }
}
