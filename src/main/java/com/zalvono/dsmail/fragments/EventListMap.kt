/*
 * Projects an upstream flow of calendar UI states onto their event view-state lists; collecting
 * this flow collects the upstream through EventListMapCollector, one list per state.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventViewState
import com.zalvono.dsmail.viewmodel.CalendarEventsUiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class EventListMap(
    private val flow: Flow<CalendarEventsUiState>
) : Flow<List<CalendarEventViewState>> {
    override suspend fun collect(collector: FlowCollector<List<CalendarEventViewState>>) {
        flow.collect(EventListMapCollector(collector))
    }
}
