/*
 * Adapts a participant-list collector to accept whole participant UI states, forwarding only each
 * state's participants.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant
import com.zalvono.dsmail.viewmodel.ChooseCalendarParticipantUiState

import kotlinx.coroutines.flow.FlowCollector

internal class CollectParticipantsCollector<T : ChooseCalendarParticipantUiState>(private val collector: FlowCollector<List<CalendarEventParticipant>>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Forwarded as-is with no filtering, one list per state, even when it is unchanged.
        collector.emit(value.participants)
    }
}
