/*
 * Derives a flow of UI state event lists from an upstream calendar UI state flow; each collection
 * subscribes upstream anew and hands mapping to UiStateEventsMapCollector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventsUiState
import com.zalvono.dsmail.viewmodel.CalendarEventsUiStateEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UiStateEventsMap(
    private val flow: Flow<CalendarEventsUiState>
) : Flow<List<CalendarEventsUiStateEvent>> {
    override suspend fun collect(collector: FlowCollector<List<CalendarEventsUiStateEvent>>) {
        flow.collect(UiStateEventsMapCollector(collector))
    }
}
