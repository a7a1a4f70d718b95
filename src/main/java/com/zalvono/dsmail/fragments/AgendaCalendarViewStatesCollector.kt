/*
 * Turns each agenda UI state it receives into its agenda calendar view state list and emits that
 * list downstream.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.AgendaCalendarEventViewState
import com.zalvono.dsmail.viewmodel.AgendaViewUiState
import kotlinx.coroutines.flow.FlowCollector

class AgendaCalendarViewStatesCollector(
    private val downstream: FlowCollector<List<AgendaCalendarEventViewState>>,
) : FlowCollector<AgendaViewUiState> {
    override suspend fun emit(value: AgendaViewUiState) {
        // Each upstream state triggers exactly one emit, with no filtering, so identical lists are
        // sent again.
        downstream.emit(value.agendaCalendarViewStates)
    }
}
