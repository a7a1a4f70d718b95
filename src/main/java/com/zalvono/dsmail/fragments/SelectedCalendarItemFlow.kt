/*
 * Adapts a drawer UI-state flow into a flow of calendar item lists by collecting upstream through
 * SelectedCalendarItemCollector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.model.calendar.data.CalendarItem
import com.zalvono.dsmail.viewmodel.CalendarDrawerUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SelectedCalendarItemFlow(
    private val upstream: Flow<CalendarDrawerUiState>
) : Flow<List<CalendarItem>> {

    override suspend fun collect(
        collector: FlowCollector<List<CalendarItem>>
    ) {
        // Suspends for the life of upstream, and a downstream exception ends this collection and
        // propagates to the caller.
        upstream.collect(
            SelectedCalendarItemCollector(
                collector
            )
        )
    }
}
