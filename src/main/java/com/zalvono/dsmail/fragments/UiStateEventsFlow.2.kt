/*
 * Maps a flow of CalendarEventsUiState to a flow of their uiStateEventList values. Each collect
 * call starts a new collection of upstream, with the given collector wrapped in
 * UiStateEventsCollector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventsUiState
import com.zalvono.dsmail.viewmodel.CalendarEventsUiStateEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UiStateEventsFlow(
    private val upstream: Flow<CalendarEventsUiState>
) : Flow<List<CalendarEventsUiStateEvent>> {
    override suspend fun collect(collector: FlowCollector<List<CalendarEventsUiStateEvent>>) {
        upstream.collect(UiStateEventsCollector(collector))
    }
}
