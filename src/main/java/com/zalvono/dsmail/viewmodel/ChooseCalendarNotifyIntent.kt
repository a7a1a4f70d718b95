/*
 * User actions for the calendar notify chooser: closing it, or checking or unchecking one notify
 * setting.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.model.calendar.notify.CalendarNotifySetting

sealed class ChooseCalendarNotifyIntent {
    data class Close(val check: Boolean): ChooseCalendarNotifyIntent()
    data class SetNotifySetting(val notifySetting: CalendarNotifySetting, val check: Boolean): ChooseCalendarNotifyIntent()
}
