/*
 * Wraps a drawer-state flow so that its collectors receive only the current display mode, through
 * DisplayModeMapCollector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarDisplayMode
import com.zalvono.dsmail.viewmodel.CalendarDrawerUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DisplayModeMapFlow(
    private val upstream: Flow<CalendarDrawerUiState>
) : Flow<CalendarDisplayMode> {
    override suspend fun collect(collector: FlowCollector<CalendarDisplayMode>) {
        // Any exception thrown by the downstream collector propagates out of this call.
        upstream.collect(DisplayModeMapCollector(collector))
    }
}
