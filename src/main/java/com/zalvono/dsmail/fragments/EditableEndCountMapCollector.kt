/*
 * Forwards the editableEndCount string of each repeat-setting UI state to the wrapped collector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventEditRepeatSettingUiState
import kotlinx.coroutines.flow.FlowCollector

class EditableEndCountMapCollector(collector: FlowCollector<String>) : FlowCollector<CalendarEventEditRepeatSettingUiState> {

    private val collector = collector

    override suspend fun emit(value: CalendarEventEditRepeatSettingUiState) {
        // Repeated equal strings are not filtered out, so every upstream state gives one emission.
        collector.emit(value.editableEndCount)
    }
}
