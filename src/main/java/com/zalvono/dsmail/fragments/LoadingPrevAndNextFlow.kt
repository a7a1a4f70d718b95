/*
 * Exposes the previous and next loading flags of an upstream calendar events UI state flow as
 * pairs.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventsUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LoadingPrevAndNextFlow(
    private val upstream: Flow<CalendarEventsUiState>
): Flow<Pair<Boolean, Boolean>> {
    override suspend fun collect(collector: FlowCollector<Pair<Boolean, Boolean>>) {
        // Upstream collection restarts for every collect, and pairs are sent in upstream order.
        upstream.collect(LoadingPrevAndNextCollector(collector))
    }
}
