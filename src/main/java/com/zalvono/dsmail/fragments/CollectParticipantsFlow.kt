/*
 * Derives a flow of participant lists from a flow of participant UI states.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant
import com.zalvono.dsmail.viewmodel.ChooseCalendarParticipantUiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CollectParticipantsFlow(private val source: Flow<ChooseCalendarParticipantUiState>) :
    Flow<List<CalendarEventParticipant>> {
    override suspend fun collect(collector: FlowCollector<List<CalendarEventParticipant>>) {
        // Every collect starts a fresh collection of the source, wrapping the downstream collector
        // so each state yields its participants.
        source.collect(CollectParticipantsCollector(collector))
    }
}
