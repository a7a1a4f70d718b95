/*
 * Takes each edit state's uiStateEventList and hands that list object to the wrapped collector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventEditUiState
import com.zalvono.dsmail.viewmodel.CalendarEventEditUiStateEvent
import kotlinx.coroutines.flow.FlowCollector

class CollectUiStateEventsFlowCollector<T>(
        val collector: FlowCollector<List<CalendarEventEditUiStateEvent>>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // The list may be empty; it is forwarded as is, with one emit per state.
        collector.emit((value as CalendarEventEditUiState).uiStateEventList)
    }
}
