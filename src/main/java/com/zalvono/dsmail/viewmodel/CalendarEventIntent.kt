/*
 * Defines the user actions for a calendar event editor as a sealed hierarchy, so a `when` over an
 * intent can cover every case without an `else` branch. Actions with no data are objects, and the
 * rest are data classes compared by their values. A date or time edit uses one class whose flag
 * picks the start or the end value. `ApplyPolicy` chooses how a save on a repeating event is
 * applied.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.calendar.data.CalendarEventRepeatSetting
import com.zalvono.dsmail.model.calendar.data.CalendarItem
import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant
import com.zalvono.dsmail.model.calendar.notify.CalendarNotifySetting
import com.zalvono.dsmail.model.calendar.sync.ImmediateCalendarSync
import java.time.LocalDate
import java.time.LocalTime

sealed class CalendarEventIntent {
    data object ClickCalendar : CalendarEventIntent()
    data class EditCalendar(val calendar: CalendarItem) : CalendarEventIntent()

    data class CheckAllDay(val isAllDay: Boolean) : CalendarEventIntent()

    data class EditDate(val isStartDate: Boolean, val date: LocalDate) : CalendarEventIntent()
    data class EditTime(val isStartTime: Boolean, val time: LocalTime) : CalendarEventIntent()
    data class EditTimeZoneId(val timeZoneId: String) : CalendarEventIntent()

    data object ClickRepeatSetting : CalendarEventIntent()
    data class EditRepeatSettings(val repeatSetting: CalendarEventRepeatSetting) : CalendarEventIntent()
    data object ClickRepeatCustomSetting : CalendarEventIntent()
    data object ClickRepeatEndSetting : CalendarEventIntent()

    data class EditEventColor(val eventColorInfo: Pair<String, String>) : CalendarEventIntent()
    data object ClickEventColor : CalendarEventIntent()

    /**
     * `isPasteToEmpty` defaults to false, so an ordinary text edit only has to pass the summary.
     */
    data class EditSummary(val summary: String, val isPasteToEmpty: Boolean = false) : CalendarEventIntent()
    data class EditLocation(val location: String) : CalendarEventIntent()
    data class EditDescription(val description: String) : CalendarEventIntent()

    data class EditParticipant(val participantList: List<CalendarEventParticipant>) : CalendarEventIntent()
    data class EditNotifySetting(val notifySettings: List<CalendarNotifySetting>) : CalendarEventIntent()

    data class SubmitSync(val calendarSync: ImmediateCalendarSync, val withInviteMailInfo: Boolean) :
        CalendarEventIntent()

    data object SaveEvent : CalendarEventIntent()
    data class CancelEvent(val check: Boolean) : CalendarEventIntent()

    data class DirectCreateEvent(val withInviteMailInfo: Boolean) : CalendarEventIntent()

    data class SaveWithPolicy(val applyPolicy: ApplyPolicy) : CalendarEventIntent()

    /**
     * Each constant holds the string resource ID for its label.
     */
    enum class ApplyPolicy(val stringResId: Int) {
        SINGLE(R.string.repeat_calendar_event_apply_single),
        FOLLOWING(R.string.repeat_calendar_event_apply_following),
        ALL(R.string.repeat_calendar_event_apply_all);

        // Returns true for SINGLE and FOLLOWING and false for ALL. A constant added later returns
        // false unless it is named here.
        fun relyOnTimeOfVirtualEvent(): Boolean = this == SINGLE || this == FOLLOWING

        // Tests the same two constants as `relyOnTimeOfVirtualEvent`, but as a separate function,
        // so either can be changed without affecting the other.
        fun alwaysNotSupportOffline(): Boolean = this == SINGLE || this == FOLLOWING
    }
}
