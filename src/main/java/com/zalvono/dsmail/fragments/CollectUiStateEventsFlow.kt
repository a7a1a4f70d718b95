/*
 * Maps each calendar event edit state to its uiStateEventList, so subscribers get the full list,
 * not individual events, for every upstream state.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventEditUiState
import com.zalvono.dsmail.viewmodel.CalendarEventEditUiStateEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CollectUiStateEventsFlow(
        private val flow: Flow<CalendarEventEditUiState>
) : Flow<List<CalendarEventEditUiStateEvent>> {

    override suspend fun collect(collector: FlowCollector<List<CalendarEventEditUiStateEvent>>) {
        // An empty list is still emitted.
        flow.collect(CollectUiStateEventsFlowCollector(collector))
    }
}
