/*
 * Maps a drawer UI-state flow to its display states. It uses the same displayState extraction as
 * DisplayModeCollector, but through an inline lambda collector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarDisplayState
import com.zalvono.dsmail.viewmodel.CalendarDrawerUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DisplayModeFlow(
    private val upstream: Flow<CalendarDrawerUiState>
) : Flow<CalendarDisplayState> {

    override suspend fun collect(
        collector: FlowCollector<CalendarDisplayState>
    ) {
        // Each collect call starts its own upstream collection and returns when upstream
        // completes.
        upstream.collect(
            FlowCollector { value ->
                collector.emit(value.displayState)
            }
        )
    }
}
