/*
 * The month view's only intent, carrying calendar event states plus the current date.
 */
package com.zalvono.dsmail.viewmodel

import java.time.LocalDate

sealed interface MonthViewIntent {
    data class UpdateSchemeDates(
        val calendarViewStates: List<CalendarEventViewState>,
        val currentDate: LocalDate
    ) : MonthViewIntent
}
