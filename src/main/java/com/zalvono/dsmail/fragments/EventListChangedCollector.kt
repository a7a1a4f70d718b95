/*
 * Passes each events UI state's uiStateEventList downstream, so collectors receive the whole list
 * on every state.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventsUiState
import com.zalvono.dsmail.viewmodel.CalendarEventsUiStateEvent
import kotlinx.coroutines.flow.FlowCollector

class EventListChangedCollector(
    private val downstream: FlowCollector<List<CalendarEventsUiStateEvent>>
) : FlowCollector<CalendarEventsUiState> {

    override suspend fun emit(value: CalendarEventsUiState) {
        downstream.emit(value.uiStateEventList)
    }
}
