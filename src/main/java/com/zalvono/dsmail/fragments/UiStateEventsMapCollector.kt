/*
 * Forwards each state's uiStateEventList to the wrapped collector; an empty list is still emitted,
 * and exceptions thrown downstream propagate back into the upstream collection.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventsUiState
import com.zalvono.dsmail.viewmodel.CalendarEventsUiStateEvent

import kotlinx.coroutines.flow.FlowCollector

internal class UiStateEventsMapCollector(
    private val collector: FlowCollector<List<CalendarEventsUiStateEvent>>
) : FlowCollector<CalendarEventsUiState> {
    override suspend fun emit(value: CalendarEventsUiState) {
        collector.emit(value.uiStateEventList)
    }
}
