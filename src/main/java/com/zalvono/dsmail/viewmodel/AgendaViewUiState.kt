/*
 * Agenda screen state: a date defaulting to today and an initially empty event list.
 */
package com.zalvono.dsmail.viewmodel

import java.time.LocalDate

data class AgendaViewUiState(
    val dummyEventDate: LocalDate = LocalDate.now(),
    val agendaCalendarViewStates: List<AgendaCalendarEventViewState> = emptyList(),
)
