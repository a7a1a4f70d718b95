/*
 * Emits the participants list of each edit UI state downstream, one emission per upstream state.
 * An empty list is emitted like any other.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant
import com.zalvono.dsmail.viewmodel.CalendarEventEditUiState
import kotlinx.coroutines.flow.FlowCollector

class ParticipantFlowCollector(private val downstream: FlowCollector<List<CalendarEventParticipant>>) :
    FlowCollector<CalendarEventEditUiState> {
    override suspend fun emit(value: CalendarEventEditUiState) {
        downstream.emit(value.participants)
    }
}
