/*
 * Turns a flow of repeat-setting UI states into a flow of their nullable displayEndDate values.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventEditRepeatSettingUiState
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EditableEndDateMapFlow(upstream: Flow<CalendarEventEditRepeatSettingUiState>) : Flow<LocalDate?> {
    private val upstream = upstream

    override suspend fun collect(collector: FlowCollector<LocalDate?>) {
        // Upstream work starts only when collect is called, and it runs again on every later
        // collect call.
        upstream.collect(EditableEndDateMapCollector(collector))
    }
}
