/*
 * Packs the previous and next loading flags of each calendar events UI state into one pair for
 * downstream.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventsUiState
import kotlinx.coroutines.flow.FlowCollector

class LoadingPrevAndNextCollector(
    private val downstream: FlowCollector<Pair<Boolean, Boolean>>,
) : FlowCollector<CalendarEventsUiState> {
    override suspend fun emit(value: CalendarEventsUiState) {
        // The first value is the previous flag and the second is the next flag.
        downstream.emit(Pair(value.isLoadingPrev, value.isLoadingNext))
    }
}
