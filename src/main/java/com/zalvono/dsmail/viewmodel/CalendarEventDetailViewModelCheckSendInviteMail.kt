/*
 * Decides whether to queue a prompt to send invite mails, then clears the processing flag and
 * calls updateDeleteSuccessAndLeave. The sync's recipients become a participant mail map, and the
 * invite info is built only when at least one map entry is non-empty.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteMailUtil
import com.zalvono.dsmail.model.calendar.sync.ImmediateCalendarSync

internal suspend fun CalendarEventDetailViewModel.checkSendInviteMail(
    immediateCalendarSync: ImmediateCalendarSync,
    calendarEvent: CalendarEvent,
    evtIcal: String,
    isDbUpdated: Boolean,
) {
    val map = CalendarInviteMailUtil.getParticipantMailMap(immediateCalendarSync.getRecipients())
    // Only ask about invite mails when there is someone to mail
    val needToSendInviteMail = map.values.any { it.isNotEmpty() }
    if (needToSendInviteMail) {
        val inviteMailInfo = CalendarInviteMailUtil.getInviteMailInfo(
            calendarEvent,
            evtIcal,
            immediateCalendarSync,
        )
        updateUiState(
            AddConfirmSendInviteMail(
                CalendarEventDetailUiStateEvent.ConfirmSendInviteMail(
                    inviteMailInfo,
                    map,
                ),
            ),
        )
    }
    updateUiState(
        InviteMailCheckDone,
    )
    // Runs on both paths, after the prompt if one was queued, with isDbUpdated passed through
    // unchanged.
    updateDeleteSuccessAndLeave(calendarEvent, isDbUpdated)
}
