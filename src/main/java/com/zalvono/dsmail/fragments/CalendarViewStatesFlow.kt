/*
 * Maps a calendar events UI state flow to a flow of its calendar view state lists.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventViewState
import com.zalvono.dsmail.viewmodel.CalendarEventsUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CalendarViewStatesFlow(
    private val upstream: Flow<CalendarEventsUiState>
): Flow<List<CalendarEventViewState>> {
    override suspend fun collect(collector: FlowCollector<List<CalendarEventViewState>>) {
        // The collector wrapper does the mapping, so this class holds no state and can be
        // collected repeatedly.
        upstream.collect(CalendarViewStatesCollector(collector))
    }
}
