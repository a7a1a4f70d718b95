/*
 * Decides whether to offer invite mails for a saved event, then runs the removal step. The sync's
 * recipients are mapped to mail addresses. If any address is non-empty, invite info is built from
 * the event and its iCal text, and a confirmation dialog event is queued through updateUiState.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteMailUtil
import com.zalvono.dsmail.model.calendar.sync.ImmediateCalendarSync

internal suspend fun BaseEventsViewModel.checkSendInviteMail(
    immediateCalendarSync: ImmediateCalendarSync,
    calendarEvent: CalendarEvent,
    evtIcal: String,
    isDbUpdated: Boolean
) {
    val participantMailMap = CalendarInviteMailUtil.getParticipantMailMap(immediateCalendarSync.getRecipients())

    // Ask for confirmation only when at least one participant has a mail address
    if (participantMailMap.values.any { it.isNotEmpty() }) {
        val inviteMailInfo = CalendarInviteMailUtil.getInviteMailInfo(calendarEvent, evtIcal, immediateCalendarSync)
        val dialogEvent = CalendarEventsUiStateEvent.ConfirmSendInviteMail(inviteMailInfo, participantMailMap)
        updateUiState { previousUiState ->
            previousUiState.copy(
                uiStateEventList = previousUiState.uiStateEventList + dialogEvent
            )
        }
    }

    // Runs on both paths, after any dialog event is queued, and passes isDbUpdated through.
    notifyEventRemovedAndDisableProcessing(calendarEvent, isDbUpdated)
}
