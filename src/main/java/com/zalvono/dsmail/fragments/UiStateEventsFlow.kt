/*
 * Flow of event lists built from a UI-state flow. Each collect call subscribes to the source again
 * and routes every state through a UiStateEventsCollector that wraps the downstream collector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventsUiState
import com.zalvono.dsmail.viewmodel.CalendarEventsUiStateEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UiStateEventsFlow(private val source: Flow<CalendarEventsUiState>) : Flow<List<CalendarEventsUiStateEvent>> {
    override suspend fun collect(collector: FlowCollector<List<CalendarEventsUiStateEvent>>) {
        source.collect(UiStateEventsCollector(collector))
    }
}
