/*
 * Forwards the editableInterval string of each repeat-setting UI state to the wrapped collector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventEditRepeatSettingUiState
import kotlinx.coroutines.flow.FlowCollector

class EditableIntervalMapCollector(collector: FlowCollector<String>) : FlowCollector<CalendarEventEditRepeatSettingUiState> {

    private val collector = collector

    override suspend fun emit(value: CalendarEventEditRepeatSettingUiState) {
        // The string is passed on as it is, with no parsing into a number here.
        collector.emit(value.editableInterval)
    }
}
