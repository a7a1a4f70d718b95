/*
 * Immutable snapshot of the calendar drawer's flags, display state, item lists and pending UI
 * events.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.model.calendar.CalendarPreferenceUtils
import com.zalvono.dsmail.model.calendar.data.CalendarItem

/**
 * The default displayState reads its mode from CalendarPreferenceUtils each time an instance is
 * built without one, and it has no previous mode.
 */
data class CalendarDrawerUiState(
    val hasOtherUnread: Boolean = false,
    val hasWarning: Boolean = false,
    val displayState: CalendarDisplayState = CalendarDisplayState(
        currentMode = CalendarPreferenceUtils.getCalendarDisplayMode()
    ),
    val calendarItemList: List<CalendarItem> = emptyList(),
    val eventFilterItemList: List<EventFilterItem> = emptyList(),
    val uiStateEventList: List<CalendarDrawerUiStateEvent> = emptyList(),
)
