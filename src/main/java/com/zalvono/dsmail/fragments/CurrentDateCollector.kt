/*
 * Reduces each calendar events UI state to its current date and passes that date downstream.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventsUiState
import java.time.LocalDate
import kotlinx.coroutines.flow.FlowCollector

class CurrentDateCollector(
    private val downstream: FlowCollector<LocalDate>,
) : FlowCollector<CalendarEventsUiState> {
    override suspend fun emit(value: CalendarEventsUiState) {
        // Emits on every state, even when the date is unchanged.
        downstream.emit(value.currentDate)
    }
}
