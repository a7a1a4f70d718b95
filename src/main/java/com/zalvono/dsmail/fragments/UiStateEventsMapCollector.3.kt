/*
 * Forwards the uiStateEventList of each repeat-setting UI state to the wrapped collector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEditRepeatSettingUiStateEvent
import com.zalvono.dsmail.viewmodel.CalendarEventEditRepeatSettingUiState
import kotlinx.coroutines.flow.FlowCollector

class UiStateEventsMapCollector(collector: FlowCollector<List<CalendarEditRepeatSettingUiStateEvent>>) : FlowCollector<CalendarEventEditRepeatSettingUiState> {

    private val collector = collector

    override suspend fun emit(value: CalendarEventEditRepeatSettingUiState) {
        // The list is passed on as it is, so an empty list is still emitted, and no events are
        // taken out of it or consumed.
        collector.emit(value.uiStateEventList)
    }
}
