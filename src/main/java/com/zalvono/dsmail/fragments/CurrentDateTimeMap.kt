/*
 * Turns an upstream flow of calendar UI states into a cold flow of their current dates, collecting
 * the upstream again each time it is collected.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventsUiState

import java.time.LocalDate

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CurrentDateTimeMap(
    private val flow: Flow<CalendarEventsUiState>
) : Flow<LocalDate> {
    override suspend fun collect(collector: FlowCollector<LocalDate>) {
        flow.collect(
            CurrentDateTimeMapCollector(collector)
        )
    }
}
