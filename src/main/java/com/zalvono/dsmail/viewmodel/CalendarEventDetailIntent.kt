/*
 * Defines every action the calendar event detail view model can receive as one sealed hierarchy,
 * so a when over it must handle each case. Parameterless actions are data objects, and the rest
 * are data classes whose fields carry what the action needs.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.model.calendar.data.CalendarEventAttachment
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteStatus
import com.zalvono.dsmail.model.calendar.sync.ImmediateCalendarSync

sealed class CalendarEventDetailIntent {
    data class SubmitSync(
        val calendarSync: ImmediateCalendarSync,
        val withInviteMailInfo: Boolean
    ) : CalendarEventDetailIntent()

    data object DeleteEvent : CalendarEventDetailIntent()
    /**
     * The policy may be null here, whereas UpdateInviteStatusWithPolicy always requires one.
     */
    data class DeleteEventWithPolicy(val applyPolicy: CalendarEventIntent.ApplyPolicy?) : CalendarEventDetailIntent()
    data object EditEvent : CalendarEventDetailIntent()

    data object ToggleEventVisibility : CalendarEventDetailIntent()
    data object ToggleExpandableParticipant : CalendarEventDetailIntent()
    data object CloseIfEventNotExists : CalendarEventDetailIntent()

    data class UpdateInviteStatusWithPolicy(val applyPolicy: CalendarEventIntent.ApplyPolicy, val inviteStatus: CalendarInviteStatus) : CalendarEventDetailIntent()
    data class UpdateInviteStatus(val inviteStatus: CalendarInviteStatus) : CalendarEventDetailIntent()

    data class ViewSourceMessage(val rfcMessageId: String) : CalendarEventDetailIntent()

    /**
     * Open and save carry the same attachment payload and differ only in their type.
     */
    data class OpenAttachment(val attachment: CalendarEventAttachment) : CalendarEventDetailIntent()
    data class SaveAttachment(val attachment: CalendarEventAttachment) : CalendarEventDetailIntent()
}
