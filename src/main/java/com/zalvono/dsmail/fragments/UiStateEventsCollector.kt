/*
 * Forwards the list of UI state events carried by each calendar events UI state to the wrapped
 * collector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventsUiState
import com.zalvono.dsmail.viewmodel.CalendarEventsUiStateEvent
import kotlinx.coroutines.flow.FlowCollector

class UiStateEventsCollector(
    private val downstream: FlowCollector<List<CalendarEventsUiStateEvent>>,
) : FlowCollector<CalendarEventsUiState> {
    override suspend fun emit(value: CalendarEventsUiState) {
        // The whole list is emitted on every state, so events still present in a later state are
        // sent again.
        downstream.emit(value.uiStateEventList)
    }
}
