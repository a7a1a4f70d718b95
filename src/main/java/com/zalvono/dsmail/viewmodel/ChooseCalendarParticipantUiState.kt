/*
 * Immutable state for choosing calendar participants: the typed input, chosen participants,
 * suggested candidates and pending one-off UI events.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant

data class ChooseCalendarParticipantUiState(
    val input: String = "",
    val participants: List<CalendarEventParticipant> = emptyList(),
    val candidates: List<ParticipantCandidate> = emptyList(),
    val uiStateEventList: List<ChooseCalendarParticipantUiStateEvent> = emptyList(),
)
