/*
 * A state reducer that returns a copy of the calendar UI state with only the current date
 * replaced.
 */
package com.zalvono.dsmail.viewmodel

import java.time.LocalDate

class DisplayDateUpdate(private val date: LocalDate) : (CalendarEventsUiState) -> CalendarEventsUiState {
    override fun invoke(uiState: CalendarEventsUiState): CalendarEventsUiState =
        uiState.copy(currentDate = date)
}
