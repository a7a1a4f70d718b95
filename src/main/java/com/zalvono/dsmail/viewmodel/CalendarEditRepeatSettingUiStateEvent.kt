/*
 * Events the repeat-setting editor emits: ask to confirm closing, navigate back, or pass the
 * edited repeat setting to the parent.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.model.calendar.data.CalendarEventRepeatSetting

sealed class CalendarEditRepeatSettingUiStateEvent : IfUiStateEvent {
    data object ShowCloseConfirmDialog : CalendarEditRepeatSettingUiStateEvent()
    data object NavigateBack : CalendarEditRepeatSettingUiStateEvent()
    data class UpdateToParent(val repeatSetting: CalendarEventRepeatSetting) : CalendarEditRepeatSettingUiStateEvent()
}
