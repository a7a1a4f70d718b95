/*
 * Presents the drawer-state flow as a flow of calendar and event filter list pairs, handing the
 * mapping to CalendarAndEventFilterMapCollector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.model.calendar.data.CalendarItem
import com.zalvono.dsmail.viewmodel.CalendarDrawerUiState
import com.zalvono.dsmail.viewmodel.EventFilterItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CalendarAndEventFilterMapFlow(
    private val upstream: Flow<CalendarDrawerUiState>
) : Flow<Pair<List<CalendarItem>, List<EventFilterItem>>> {
    override suspend fun collect(
        collector: FlowCollector<Pair<List<CalendarItem>, List<EventFilterItem>>>
    ) {
        // Upstream waits inside emit until downstream returns, so it moves only as fast as the
        // consumer.
        upstream.collect(CalendarAndEventFilterMapCollector(collector))
    }
}
