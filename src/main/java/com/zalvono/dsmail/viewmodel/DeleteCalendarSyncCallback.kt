/*
 * Reacts to the result of the sync that deletes calendarEvent and is invoked with that result and
 * the sync object. On success it either finishes through the view model or moves on to sending an
 * invite mail. On failure it clears the processing state and shows an error.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.sync.CalendarSyncResult
import com.zalvono.dsmail.model.calendar.sync.ImmediateCalendarSync
import com.zalvono.dsmail.net.interpreters.CalendarExceptionInterpreter

/**
 * The callback of the delete calendar sync of [calendarEvent].
 */
internal class DeleteCalendarSyncCallback(
    private val isSupportServerInviteEmail: Boolean,
    private val model: BaseEventsViewModel,
    private val calendarEvent: CalendarEvent
) : (CalendarSyncResult, ImmediateCalendarSync) -> Unit {
    override fun invoke(
        result: CalendarSyncResult,
        immediateCalendarSync: ImmediateCalendarSync
    ) {
        if (result.isSuccess) {
            // Finishes here if no mail is needed or isSupportServerInviteEmail is true. The app
            // sends the mail itself only when both a mail is needed and the flag is false.
            if (!immediateCalendarSync.isNeedToSendMail || isSupportServerInviteEmail) {
                // End
                model.notifyEventRemovedAndDisableProcessing(calendarEvent, result.isDbUpdated())
            } else {
                // The invite mail has to be sent by the app
                val latestEvent = result.latestEventIcal()
                model.checkSendInviteMail(calendarEvent, latestEvent, immediateCalendarSync, result.isDbUpdated())
            }
        } else {
            // End due to delete fail (result.isSuccess == false)
            val exceptionIMessage =
                CalendarExceptionInterpreter(App.getInstance()!!).interpreteException(result.exception)
            // Clears isProcessing before the error message is set, because
            // DeleteCalendarSyncEndUpdate changes only that flag.
            model.updateUiState(DeleteCalendarSyncEndUpdate)
            model.updateErrorMessage(R.string.calendar_event_delete_fail, exceptionIMessage)
        }
    }
}
