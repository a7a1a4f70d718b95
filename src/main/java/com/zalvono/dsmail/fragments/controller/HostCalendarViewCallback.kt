package com.zalvono.dsmail.fragments.controller

import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteMailUtil

/**
 * Host hooks for calendar event create, change and remove, each with an isDbUpdated flag, plus a
 * request to confirm sending invite mail to the mapped participants.
 */
interface HostCalendarViewCallback {

    /**
     * Called when an event has been changed.
     */
    fun onEventChanged(calendarEvent: CalendarEvent, isDbUpdated: Boolean)

    /**
     * Called when an event has been created.
     */
    fun onEventCreated(calendarEvent: CalendarEvent, isDbUpdated: Boolean)

    /**
     * Called when an event has been removed.
     */
    fun onEventRemoved(calendarEvent: CalendarEvent, isDbUpdated: Boolean)

    /**
     * Ask to confirm sending invite mail to the participants
     *
     * @param inviteMailInfo The info of the invite mail.
     * @param participantMailMap The participants to notify via mail.
     */
    fun confirmSendInviteMail(inviteMailInfo: CalendarInviteMailUtil.InviteMailInfo, participantMailMap: @JvmSuppressWildcards Map<CalendarEventParticipant, String>)
}
