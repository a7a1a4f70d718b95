/*
 * Turns the result of an immediate calendar sync after a delete into view-model updates. On
 * success it either hands off to the invite-mail check or clears processing and reports the
 * deletion. On failure it clears processing and shows a delete-failure message. Whatever runs the
 * sync calls it as a function value, passing the result and the sync object.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.sync.CalendarSyncResult
import com.zalvono.dsmail.model.calendar.sync.ImmediateCalendarSync

class DeleteCalendarSyncCallback(
    private val isSupportServerInviteEmail: Boolean,
    private val viewModel: CalendarEventDetailViewModel,
    private val originalEvent: CalendarEvent
) : (CalendarSyncResult, ImmediateCalendarSync) -> Unit {
    override fun invoke(result: CalendarSyncResult, immediateCalendarSync: ImmediateCalendarSync) {
        if (result.isSuccess) {
            // The app sends the invite mail itself only when the server cannot
            if (immediateCalendarSync.isNeedToSendMail && !isSupportServerInviteEmail) {
                // Only this branch reads the latest iCal copy. The copy and the database-updated
                // flag go to the mail check, and this branch changes no UI state itself.
                val latestCopy = result.latestEventIcal()
                viewModel.checkSendInviteMail(
                    originalEvent,
                    latestCopy,
                    immediateCalendarSync,
                    result.isDbUpdated
                )
            } else {
                // Processing is cleared before the success-and-leave call, so the flag is already
                // off when the deletion is reported.
                viewModel.updateUiState(DeleteCallbackResetUiState)
                viewModel.updateDeleteSuccessAndLeave(originalEvent, result.isDbUpdated)
            }
        } else {
            viewModel.updateUiState(DeleteCallbackErrorResetUiState)
            viewModel.updateErrorMessage(
                R.string.calendar_event_delete_fail,
                viewModel.getErrorMessage(result.exception)
            )
        }
    }
}
