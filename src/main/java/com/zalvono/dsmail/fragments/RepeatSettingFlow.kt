/*
 * Exposes the repeatSetting of each edit UI state as a flow. It keeps only the upstream flow and
 * hands each value to a RepeatSettingFlowCollector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.model.calendar.data.CalendarEventRepeatSetting
import com.zalvono.dsmail.viewmodel.CalendarEventEditUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RepeatSettingFlow(private val flow: Flow<CalendarEventEditUiState>) :
    Flow<CalendarEventRepeatSetting> {

    override suspend fun collect(collector: FlowCollector<CalendarEventRepeatSetting>) {
        flow.collect(RepeatSettingFlowCollector(collector))
    }
}
