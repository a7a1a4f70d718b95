/*
 * Forwards each events UI state's currentDate to a LocalDate collector, with one emission per
 * upstream value.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventsUiState
import java.time.LocalDate
import kotlinx.coroutines.flow.FlowCollector

class DisplayDateCollector(
    private val downstream: FlowCollector<LocalDate>
) : FlowCollector<CalendarEventsUiState> {

    override suspend fun emit(value: CalendarEventsUiState) {
        downstream.emit(value.currentDate)
    }
}
