/*
 * Extracts the UI state event list from each drawer state and emits it to the wrapped collector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarDrawerUiState
import com.zalvono.dsmail.viewmodel.CalendarDrawerUiStateEvent
import kotlinx.coroutines.flow.FlowCollector

class UiStateEventsMapCollector(
    private val collector: FlowCollector<List<CalendarDrawerUiStateEvent>>
) : FlowCollector<CalendarDrawerUiState> {
    override suspend fun emit(value: CalendarDrawerUiState) {
        // The list is passed on unchanged, and an empty list is still emitted.
        collector.emit(value.uiStateEventList)
    }
}
