/*
 * Emits the repeatSetting of every incoming edit UI state downstream. An exception thrown by the
 * downstream collector propagates back through emit to the upstream flow.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.model.calendar.data.CalendarEventRepeatSetting
import com.zalvono.dsmail.viewmodel.CalendarEventEditUiState
import kotlinx.coroutines.flow.FlowCollector

class RepeatSettingFlowCollector(private val downstream: FlowCollector<CalendarEventRepeatSetting>) :
    FlowCollector<CalendarEventEditUiState> {
    override suspend fun emit(value: CalendarEventEditUiState) {
        downstream.emit(value.repeatSetting)
    }
}
