/*
 * Passes each incoming CalendarEventsUiState's uiStateEventList to the wrapped collector, so a
 * collector of event lists can consume a flow of states.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventsUiState
import com.zalvono.dsmail.viewmodel.CalendarEventsUiStateEvent
import kotlinx.coroutines.flow.FlowCollector

class UiStateEventsCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<List<CalendarEventsUiStateEvent>>
) : FlowCollector<CalendarEventsUiState> {
    override suspend fun emit(value: CalendarEventsUiState) {
        collector.emit(value.uiStateEventList)
    }
}
