/*
 * A sealed set of one-off events that the calendar event edit screen's view model sends to its UI:
 * messages, selectors, confirmation prompts, focus and navigation. Because the hierarchy is
 * sealed, a `when` over it can cover every case without an else branch. Data objects carry no
 * payload, while data classes hold exactly what the UI needs to show that step.
 */
package com.zalvono.dsmail.viewmodel

import android.os.Bundle

import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.data.CalendarItem
import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteMailUtil
import com.zalvono.dsmail.model.calendar.sync.ImmediateCalendarSync

import java.time.DayOfWeek

sealed class CalendarEventEditUiStateEvent : IfUiStateEvent {
    data class ShowMessage(val message: String) : CalendarEventEditUiStateEvent()
    /**
     * The title defaults to null, so an error can be raised with only a message.
     */
    data class ShowErrorMessage(val title: Int? = null, val message: String) : CalendarEventEditUiStateEvent()
    data class ShowCalendarSelector(val calendarList: List<CalendarItem>) : CalendarEventEditUiStateEvent()
    data class ShowEventColorSelector(val eventColorList: List<Pair<String, String>>) : CalendarEventEditUiStateEvent()
    /**
     * This is the only event here that overrides `id` from IfUiStateEvent, taking the value from
     * its constructor.
     */
    data class ShowApplyPolicy(override val id: Long, val applyPolicyList: List<CalendarEventIntent.ApplyPolicy>) :
        CalendarEventEditUiStateEvent()

    data class ShowRepeatSettingSelector(val weekStart: DayOfWeek) : CalendarEventEditUiStateEvent()
    data class ShowCustomRepeatSetting(val argument: Bundle) : CalendarEventEditUiStateEvent()
    /**
     * The created event travels together with an isDbUpdated flag set by whoever emits it.
     */
    data class OnEventCreated(val calendarEvent: CalendarEvent, val isDbUpdated: Boolean) :
        CalendarEventEditUiStateEvent()

    data class OnEventChanged(val calendarEvent: CalendarEvent, val isDbUpdated: Boolean) :
        CalendarEventEditUiStateEvent()

    /**
     * Unlike the direct-create confirmation below, this prompt carries an ImmediateCalendarSync
     * instance with it.
     */
    data class ConfirmServerSendMailOnSubmit(val calendarSync: ImmediateCalendarSync) : CalendarEventEditUiStateEvent()
    data object ConfirmServerSendMailOnDirectCreate : CalendarEventEditUiStateEvent()

    /**
     * This bundles the invite mail info with a map that pairs each participant with a String.
     */
    data class ConfirmSendInviteMail(
        val inviteMailInfo: CalendarInviteMailUtil.InviteMailInfo,
        val participantMailMap: Map<CalendarEventParticipant, String>
    ) : CalendarEventEditUiStateEvent()

    data object ShowNoInviteMailSenderError : CalendarEventEditUiStateEvent()

    data object FocusSummary : CalendarEventEditUiStateEvent()
    data object ShowCloseConfirmDialog : CalendarEventEditUiStateEvent()
    data object NavigationBack : CalendarEventEditUiStateEvent()
}
