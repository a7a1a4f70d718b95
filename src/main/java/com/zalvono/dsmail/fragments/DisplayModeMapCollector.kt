/*
 * Reduces each drawer state to the current mode held in its display state and passes that mode on.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarDisplayMode
import com.zalvono.dsmail.viewmodel.CalendarDrawerUiState
import kotlinx.coroutines.flow.FlowCollector

class DisplayModeMapCollector(
    private val collector: FlowCollector<CalendarDisplayMode>
) : FlowCollector<CalendarDrawerUiState> {
    override suspend fun emit(value: CalendarDrawerUiState) {
        // Nothing is filtered here, so a repeated mode is emitted again.
        collector.emit(value.displayState.currentMode)
    }
}
