/*
 * Defines the closed set of one-off UI events for a calendar event screen. They cover reporting a
 * changed or removed event, showing messages and errors, asking for delete or invite-status policy
 * choices and confirmations, navigating, opening URLs or files, and confirming invite mail
 * sending. Each variant carries only the data its handler needs.
 */
package com.zalvono.dsmail.viewmodel

import android.net.Uri
import android.os.Bundle

import androidx.annotation.StringRes

import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteMailUtil
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteStatus
import com.zalvono.dsmail.model.calendar.sync.ImmediateCalendarSync
import com.zalvono.dsmail.model.data.newmail.NavigationMailInfo

/**
 * Being sealed, a `when` over these events in this module can be exhaustive without an else
 * branch, so adding a variant forces every such `when` to handle it.
 */
sealed class CalendarEventDetailUiStateEvent : IfUiStateEvent {

    data class OnEventChanged(val calendarEvent: CalendarEvent, val isDbUpdated: Boolean) :
            CalendarEventDetailUiStateEvent()

    data class OnEventRemoved(val calendarEvent: CalendarEvent, val isDbUpdated: Boolean) :
            CalendarEventDetailUiStateEvent()

    data class ShowMessage(@StringRes val message: Int) : CalendarEventDetailUiStateEvent()

    data class ShowMessageAndLeave(@StringRes val message: Int) : CalendarEventDetailUiStateEvent()

    /**
     * Because the nullable title comes first and has a default, callers that omit it must pass
     * message as a named argument.
     */
    data class ShowErrorMessage(
        @StringRes val title: Int? = null,
        val message: String
    ) : CalendarEventDetailUiStateEvent()

    data class ShowDeleteApplyPolicy(val applyPolicyList: List<CalendarEventIntent.ApplyPolicy>) :
            CalendarEventDetailUiStateEvent()

    data object ShowDeleteConfirm : CalendarEventDetailUiStateEvent()

    /**
     * Carries the policy choices together with the invite status they concern.
     */
    data class ShowUpdateInviteStatusApplyPolicy(
        val applyPolicyList: List<CalendarEventIntent.ApplyPolicy>,
        val inviteStatus: CalendarInviteStatus
    ) : CalendarEventDetailUiStateEvent()

    data class SourceMessageNavigation(val navigationMailInfo: NavigationMailInfo) :
            CalendarEventDetailUiStateEvent()

    data object NavigationBack : CalendarEventDetailUiStateEvent()

    /**
     * The only variant here that overrides id from IfUiStateEvent; the others keep whatever
     * IfUiStateEvent supplies.
     */
    data class EventEditFragmentNavigation(override val id: Long, val argument: Bundle) : CalendarEventDetailUiStateEvent()

    data class ConfirmServerSendMailOnDelete(val calendarSync: ImmediateCalendarSync) : CalendarEventDetailUiStateEvent()

    data class OpenUrl(val url: String) : CalendarEventDetailUiStateEvent()

    data class OpenFile(val uri: Uri, val filename: String) : CalendarEventDetailUiStateEvent()

    data object ShowNoInviteMailSenderError : CalendarEventDetailUiStateEvent()

    /**
     * Each participant maps to a string; data class equality compares the whole map.
     */
    data class ConfirmSendInviteMail(
        val inviteMailInfo: CalendarInviteMailUtil.InviteMailInfo,
        val participantMailMap: Map<CalendarEventParticipant, String>
    ) : CalendarEventDetailUiStateEvent()
}
