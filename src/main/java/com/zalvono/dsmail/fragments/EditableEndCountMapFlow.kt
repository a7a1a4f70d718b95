/*
 * Turns a flow of repeat-setting UI states into a flow of their editableEndCount strings.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventEditRepeatSettingUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EditableEndCountMapFlow(upstream: Flow<CalendarEventEditRepeatSettingUiState>) : Flow<String> {
    private val upstream = upstream

    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect call collects the upstream again, wrapping this downstream collector in a
        // new mapping collector.
        upstream.collect(EditableEndCountMapCollector(collector))
    }
}
