/*
 * Turns a drawer-state flow into a flow of the UI state event lists those states carry.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarDrawerUiState
import com.zalvono.dsmail.viewmodel.CalendarDrawerUiStateEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UiStateEventsMapFlow(
    private val upstream: Flow<CalendarDrawerUiState>
) : Flow<List<CalendarDrawerUiStateEvent>> {
    override suspend fun collect(collector: FlowCollector<List<CalendarDrawerUiStateEvent>>) {
        // An inline collector lambda does the same mapping as UiStateEventsMapCollector, without
        // using that class.
        upstream.collect(FlowCollector { value -> collector.emit(value.uiStateEventList) })
    }
}
