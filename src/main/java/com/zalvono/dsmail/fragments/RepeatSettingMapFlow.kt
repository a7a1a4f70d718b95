/*
 * Turns a flow of repeat-setting UI states into a flow of their CalendarEventRepeatSetting values.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.model.calendar.data.CalendarEventRepeatSetting
import com.zalvono.dsmail.viewmodel.CalendarEventEditRepeatSettingUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RepeatSettingMapFlow(upstream: Flow<CalendarEventEditRepeatSettingUiState>) : Flow<CalendarEventRepeatSetting> {
    private val upstream = upstream

    override suspend fun collect(collector: FlowCollector<CalendarEventRepeatSetting>) {
        // Mapping happens inside the collector, so any exception from upstream or downstream
        // reaches the caller of collect.
        upstream.collect(RepeatSettingMapCollector(collector))
    }
}
