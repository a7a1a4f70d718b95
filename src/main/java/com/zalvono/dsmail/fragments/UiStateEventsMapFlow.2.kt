/*
 * Turns a flow of repeat-setting UI states into a flow of their pending UI state event lists.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEditRepeatSettingUiStateEvent
import com.zalvono.dsmail.viewmodel.CalendarEventEditRepeatSettingUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UiStateEventsMapFlow(upstream: Flow<CalendarEventEditRepeatSettingUiState>) : Flow<List<CalendarEditRepeatSettingUiStateEvent>> {
    private val upstream = upstream

    override suspend fun collect(collector: FlowCollector<List<CalendarEditRepeatSettingUiStateEvent>>) {
        // Each collect call collects the upstream again, wrapping this downstream collector in a
        // new mapping collector.
        upstream.collect(UiStateEventsMapCollector(collector))
    }
}
