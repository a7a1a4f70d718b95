/*
 * Forwards the repeatSetting of each repeat-setting UI state to the wrapped collector, one
 * emission per upstream state.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.model.calendar.data.CalendarEventRepeatSetting
import com.zalvono.dsmail.viewmodel.CalendarEventEditRepeatSettingUiState
import kotlinx.coroutines.flow.FlowCollector

class RepeatSettingMapCollector(collector: FlowCollector<CalendarEventRepeatSetting>) : FlowCollector<CalendarEventEditRepeatSettingUiState> {

    private val collector = collector

    override suspend fun emit(value: CalendarEventEditRepeatSettingUiState) {
        // Consecutive states with the same setting are each emitted, because no comparison happens
        // here.
        collector.emit(value.repeatSetting)
    }
}
