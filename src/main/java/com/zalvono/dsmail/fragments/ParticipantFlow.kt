/*
 * Exposes the participants list of each edit UI state as a flow of lists.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant
import com.zalvono.dsmail.viewmodel.CalendarEventEditUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ParticipantFlow(private val flow: Flow<CalendarEventEditUiState>) :
    Flow<List<CalendarEventParticipant>> {

    /**
     * A new ParticipantFlowCollector is made for each collect call, so collectors of this flow
     * never share one adapter.
     */
    override suspend fun collect(collector: FlowCollector<List<CalendarEventParticipant>>) {
        flow.collect(ParticipantFlowCollector(collector))
    }
}
