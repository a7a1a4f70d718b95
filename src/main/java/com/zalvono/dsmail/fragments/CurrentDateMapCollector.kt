/*
 * Passes only the month of each CalendarEventsUiState's currentDate on to a downstream Month
 * collector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventsUiState
import java.time.Month
import kotlinx.coroutines.flow.FlowCollector

class CurrentDateMapCollector(private val downstream: FlowCollector<Month>) :
    FlowCollector<CalendarEventsUiState> {
    override suspend fun emit(value: CalendarEventsUiState) {
        // Year and day are dropped, so a given month emits the same value in any year.
        downstream.emit(value.currentDate.month)
    }
}
