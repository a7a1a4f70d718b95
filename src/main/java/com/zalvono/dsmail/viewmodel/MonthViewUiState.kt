/*
 * Month view state: display info keyed by date, the week's first day and a week-number flag.
 */
package com.zalvono.dsmail.viewmodel

import java.time.DayOfWeek
import java.time.LocalDate

data class MonthViewUiState(
    val singleDayDisplayInfoMap: Map<LocalDate, SingleDayDisplayInfo>,
    val firstDateOfWeek: DayOfWeek,
    val showWeekNumber: Boolean
)
