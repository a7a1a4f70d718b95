/*
 * Finishes a save through immediate sync by optionally queuing an invite-mail confirmation and
 * then closing the edit through the view model.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteMailUtil
import com.zalvono.dsmail.model.calendar.sync.ImmediateCalendarSync

/**
 * For immediate sync events, asks to confirm sending invite mails when any participant has a mail address,
 * then resets the state and leaves.
 */
internal suspend fun checkSendInviteMailSuspend(
    immediateCalendarSync: ImmediateCalendarSync,
    newEvent: CalendarEvent,
    evtIcal: String,
    viewModel: CalendarEventEditViewModel,
    isDbUpdated: Boolean
) {
    val participantMailMap = CalendarInviteMailUtil.getParticipantMailMap(immediateCalendarSync.getRecipients())
    // Each participant's address list is checked, and `all` is true on an empty map, so no
    // recipients means no confirmation is queued.
    val isParticipantMailEmpty = participantMailMap.values.all { it.isEmpty() }

    if (!isParticipantMailEmpty) {
        val inviteMailInfo = CalendarInviteMailUtil.getInviteMailInfo(
            newEvent,
            evtIcal,
            immediateCalendarSync
        )

        val uiStateEvent = CalendarEventEditUiStateEvent.ConfirmSendInviteMail(
            inviteMailInfo = inviteMailInfo,
            participantMailMap = participantMailMap
        )

        // The confirmation is queued before the reset, and the reset only clears `isProcessing`,
        // so the event survives it.
        viewModel.updateUiState(CheckSendInviteMailAppendConfirm(uiStateEvent))
    }

    viewModel.updateUiState(CheckSendInviteMailReset)
    // Both branches reach this call, so the screen leaves whether or not a confirmation was
    // queued.
    viewModel.notifyEventUpdatedAndLeave(newEvent, isDbUpdated)
}
