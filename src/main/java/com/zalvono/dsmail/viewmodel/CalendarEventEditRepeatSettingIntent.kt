/*
 * Defines the closed set of user actions the repeat-setting editor can send, so a `when` over them
 * must handle every case. Each case carries the raw value the user picked or typed.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.model.calendar.data.CalendarEventRepeatSetting
import java.time.LocalDate

sealed class CalendarEventEditRepeatSettingIntent {

    data class ClickClose(val check: Boolean) : CalendarEventEditRepeatSettingIntent()

    data object ClickDone : CalendarEventEditRepeatSettingIntent()

    data class SetType(
        val type: CalendarEventRepeatSetting.Type,
    ) : CalendarEventEditRepeatSettingIntent()

    data class SetMonthOption(
        val monthOption: CalendarEventRepeatSetting.MonthOption,
    ) : CalendarEventEditRepeatSettingIntent()

    data class SetEndType(
        val endType: CalendarEventRepeatSetting.End.EndType,
    ) : CalendarEventEditRepeatSettingIntent()

    /**
     * The interval arrives as unparsed text. Any conversion to a number, and handling of empty or
     * non-numeric input, happens where this intent is handled.
     */
    data class EditInterval(val interval: String) : CalendarEventEditRepeatSettingIntent()

    /**
     * Carries the whole chosen weekday list rather than a single toggle.
     */
    data class SetWeekday(
        val weekday: List<CalendarEventRepeatSetting.Weekday>,
    ) : CalendarEventEditRepeatSettingIntent()

    data class EditEndCount(val count: String) : CalendarEventEditRepeatSettingIntent()
    data class EditEndDate(val endDate: LocalDate) : CalendarEventEditRepeatSettingIntent()
}
