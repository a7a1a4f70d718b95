/*
 * Holds immutable screen state for editing a calendar event's repeat setting, keeping interval and
 * end count as editable text.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.model.calendar.data.CalendarEventRepeatSetting
import java.time.LocalDate

/**
 * Defaults: interval and end count "1", end date LocalDate.MIN, no pending events.
 */
data class CalendarEventEditRepeatSettingUiState(
    val editEndOnly: Boolean = true,
    val repeatSetting: CalendarEventRepeatSetting = CalendarEventRepeatSetting(),
    val editableInterval: String = "1",
    val editableEndCount: String = "1",
    val displayEndDate: LocalDate = LocalDate.MIN,
    val uiStateEventList: List<CalendarEditRepeatSettingUiStateEvent> = listOf(),
)
