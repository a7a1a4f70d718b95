/*
 * Handles the outcome of an immediate calendar sync and drives the view model from it. On success
 * it rebuilds the event with server identifiers, then either routes to the invite-mail check or
 * clears processing and leaves. On failure it clears processing and shows a create or update
 * error.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.sync.CalendarSyncResult
import com.zalvono.dsmail.model.calendar.sync.ImmediateCalendarSync
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager

internal class CalendarEventEditSyncCallback(
    private val newEvent: CalendarEvent,
    private val viewModel: CalendarEventEditViewModel,
    private val isCreate: Boolean
) : (CalendarSyncResult, ImmediateCalendarSync) -> Unit {
    override fun invoke(result: CalendarSyncResult, immediateCalendarSync: ImmediateCalendarSync) {
        if (result.isSuccess) {
            // The server-issued id and UID replace the local ones only when present. For example,
            // a null new id keeps newEvent.id.
            val newEventWithId = newEvent.copy(id = result.newEventId()?.toLong() ?: newEvent.id)
            val updatedEvent = newEventWithId.copy(icalUid = result.newIcalUid() ?: newEvent.icalUid)
            val latestEvent = result.latestEventIcal()
            val isDbUpdated = result.isDbUpdated()
            // The invite-mail check runs only when mail is needed and the server cannot send
            // invites itself.
            if (immediateCalendarSync.isNeedToSendMail && !MailPlusServerInfoManager.isSupportServerInviteEmail) {
                viewModel.checkSendInviteMail(updatedEvent, latestEvent, immediateCalendarSync, isDbUpdated)
            } else {
                viewModel.updateUiState(CalendarEventEditSyncSuccessState)
                viewModel.notifyEventUpdatedAndLeave(updatedEvent, isDbUpdated)
            }
        } else {
            val failMessage = if (isCreate) R.string.calendar_event_create_fail else R.string.calendar_event_update_fail
            viewModel.updateUiState(CalendarEventEditSyncFailureState)
            viewModel.updateErrorMessage(failMessage, viewModel.getErrorMessage(result.exception))
        }
    }
}
