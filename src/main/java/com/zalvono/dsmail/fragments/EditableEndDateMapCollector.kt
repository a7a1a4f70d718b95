/*
 * Forwards the displayEndDate of each repeat-setting UI state to the wrapped collector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventEditRepeatSettingUiState
import java.time.LocalDate
import kotlinx.coroutines.flow.FlowCollector

class EditableEndDateMapCollector(collector: FlowCollector<LocalDate?>) : FlowCollector<CalendarEventEditRepeatSettingUiState> {

    private val collector = collector

    override suspend fun emit(value: CalendarEventEditRepeatSettingUiState) {
        // A null date passes through unchanged, because the downstream collector accepts
        // LocalDate?.
        collector.emit(value.displayEndDate)
    }
}
