/*
 * Extracts displayState from each drawer UI state and emits it to the wrapped collector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarDisplayState
import com.zalvono.dsmail.viewmodel.CalendarDrawerUiState
import kotlinx.coroutines.flow.FlowCollector

class DisplayModeCollector(
    private val downstream: FlowCollector<CalendarDisplayState>
) : FlowCollector<CalendarDrawerUiState> {

    override suspend fun emit(value: CalendarDrawerUiState) {
        // Nothing is filtered, so every upstream value produces exactly one emission.
        downstream.emit(value.displayState)
    }
}
