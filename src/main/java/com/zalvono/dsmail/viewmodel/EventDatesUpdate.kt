/*
 * A state reducer that replaces the set of dates shown as having events in the current month; it
 * does not merge with the old set.
 */
package com.zalvono.dsmail.viewmodel

import java.time.LocalDate

class EventDatesUpdate(private val localDates: Set<LocalDate>) : (CalendarEventsUiState) -> CalendarEventsUiState {
    override fun invoke(uiState: CalendarEventsUiState): CalendarEventsUiState =
        uiState.copy(datesContainsEventInCurrentMonth = localDates)
}
