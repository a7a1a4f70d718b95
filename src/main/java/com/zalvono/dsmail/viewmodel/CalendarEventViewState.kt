/*
 * Holds one calendar event's display fields and exposes its start time and edit permission through
 * the date-time identity interface.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.calendar.data.CalendarEventTimeInfo
import com.zalvono.dsmail.model.calendar.data.IfCalendarDateTimeIdentify
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteStatus

data class CalendarEventViewState(
    val displayId: String,
    val summary: String,
    val originalCalendarId: String,
    val calendarEventTimeInfo: CalendarEventTimeInfo,
    val eventColor: String,
    val calendarColor: String,
    val locationName: String,
    val inviteStatus: CalendarInviteStatus,
    val isVisibleEvent: Boolean,
    override val id: Long,
    override val recurrenceId: String
) : IfCalendarDateTimeIdentify {

    /**
     * Read once at construction; as a body property it is left out of equals, hashCode and
     * toString.
     */
    override val epochSecondStart: Long = calendarEventTimeInfo.epochSecondStart

    val isEditable: Boolean
        get() {
            // Looked up on every read, so the answer follows the current user component.
            val calendarManager = App.getInstance().userComponent?.calendarManager()
            // No user component or manager yields false.
            return calendarManager?.isCalendarWritable(originalCalendarId) ?: false
        }
}
