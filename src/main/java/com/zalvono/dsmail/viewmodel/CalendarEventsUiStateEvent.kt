/*
 * Defines the closed set of one-off events a calendar view model can emit to its screens, covering
 * focus changes, fragment navigation, error messages, event changes and removals, delete prompts,
 * snackbars and invite-mail confirmations. Because the class is sealed, a `when` over these events
 * can be exhaustive without an else branch.
 */
package com.zalvono.dsmail.viewmodel

import android.os.Bundle
import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteMailUtil
import com.zalvono.dsmail.model.calendar.sync.ImmediateCalendarSync
import java.time.LocalDate
import java.time.LocalTime

/**
 * Only FocusDate and the two event-fragment navigations supply their own id, so every other
 * subclass uses the default that IfUiStateEvent provides.
 */
sealed class CalendarEventsUiStateEvent : IfUiStateEvent {

    data class FocusDate(override val id: Long, val localDate: LocalDate) : CalendarEventsUiStateEvent()

    data class FocusTime(val localTime: LocalTime) : CalendarEventsUiStateEvent()

    data class DayViewFragmentNavigation(val localDate: LocalDate) : CalendarEventsUiStateEvent()

    data class EventDetailFragmentNavigation(override val id: Long, val argument: Bundle) : CalendarEventsUiStateEvent()

    data class EventEditFragmentNavigation(override val id: Long, val argument: Bundle) : CalendarEventsUiStateEvent()

    /**
     * The title is an optional integer and defaults to null, while the message text is always
     * required.
     */
    data class ShowErrorMessage(
        val title: Int? = null,
        val message: String
    ) : CalendarEventsUiStateEvent()

    data object EventListChanged : CalendarEventsUiStateEvent()

    /**
     * isDbUpdated travels with the event so receivers can tell whether the database write has
     * already happened, and OnEventRemoved carries the same flag.
     */
    data class OnEventChanged(
        val calendarEvent: CalendarEvent,
        val isDbUpdated: Boolean
    ) : CalendarEventsUiStateEvent()

    data class OnEventRemoved(
        val calendarEvent: CalendarEvent,
        val isDbUpdated: Boolean
    ) : CalendarEventsUiStateEvent()

    /**
     * Carries the policies offered for this deletion, so the screen shows only the options in this
     * list.
     */
    data class ShowDeleteApplyPolicy(
        val calendarEvent: CalendarEvent,
        val applyPolicyList: List<CalendarEventIntent.ApplyPolicy>
    ) : CalendarEventsUiStateEvent()

    data class ShowDeleteConfirm(val calendarEvent: CalendarEvent) : CalendarEventsUiStateEvent()

    data class ShowEventHiddenSnackBar(val calendarEvent: CalendarEvent) : CalendarEventsUiStateEvent()

    data class ShowEventUnhiddenSnackBar(val calendarEvent: CalendarEvent) : CalendarEventsUiStateEvent()

    /**
     * Each participant maps to one string, and a participant appears at most once.
     */
    data class ConfirmSendInviteMail(
        val inviteMailInfo: CalendarInviteMailUtil.InviteMailInfo,
        val participantMailMap: Map<CalendarEventParticipant, String>,
    ) : CalendarEventsUiStateEvent()

    data class ConfirmServerSendMailOnDelete(val calendarSync: ImmediateCalendarSync) : CalendarEventsUiStateEvent()

    data object ShowNoInviteMailSenderError : CalendarEventsUiStateEvent()
}
