/*
 * Exposes an upstream agenda UI state flow as a flow of just its calendar view state lists.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.AgendaCalendarEventViewState
import com.zalvono.dsmail.viewmodel.AgendaViewUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AgendaCalendarViewStatesFlow(
    private val upstream: Flow<AgendaViewUiState>
): Flow<List<AgendaCalendarEventViewState>> {
    override suspend fun collect(collector: FlowCollector<List<AgendaCalendarEventViewState>>) {
        // Every collect starts a new upstream collection and suspends until that collection ends,
        // forwarding through a fresh collector.
        upstream.collect(AgendaCalendarViewStatesCollector(collector))
    }
}
