/*
 * Maps an upstream flow of calendar UI states to each state's set of dates in the current month
 * that contain events.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventsUiState

import java.time.LocalDate

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DatesContainsEventMap(
    private val flow: Flow<CalendarEventsUiState>
) : Flow<Set<LocalDate>> {
    override suspend fun collect(collector: FlowCollector<Set<LocalDate>>) {
        flow.collect(DatesContainsEventMapCollector(collector))
    }
}
