/*
 * Handles the result of an immediate sync after an invite status change. On success it queues an
 * event-changed UI event carrying the new event with a resolved recurrence id. On failure it shows
 * an update-failure message. In both cases it then clears the processing flag.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.sync.CalendarSyncResult
import com.zalvono.dsmail.model.calendar.sync.ImmediateCalendarSync

class InviteStatusCalendarSyncCallback(
    private val originalEvent: CalendarEvent,
    private val newEvent: CalendarEvent,
    private val viewModel: CalendarEventDetailViewModel,
    private val applyPolicy: CalendarEventIntent.ApplyPolicy?,
) : (CalendarSyncResult, ImmediateCalendarSync) -> Unit {
    override fun invoke(result: CalendarSyncResult, sync: ImmediateCalendarSync) {
        if (result.isSuccess) {
            // For a single occurrence, or when the original has none, fall back to the required recurrence id
            val recurrenceId =
                if (applyPolicy == CalendarEventIntent.ApplyPolicy.SINGLE) {
                    null
                } else {
                    originalEvent.recurrenceId
                } ?: originalEvent.requireRecurrenceId()

            // The new event is copied with the resolved id. For example, a SINGLE policy always
            // takes requireRecurrenceId(), even when the original already has a recurrenceId.
            val e = newEvent.copy(recurrenceId = recurrenceId)
            val eventChangedEvent = CalendarEventDetailUiStateEvent.OnEventChanged(
                e,
                isDbUpdated = result.isDbUpdated()
            )
            viewModel.updateUiState(InviteStatusCallbackAddEvent(eventChangedEvent))
        } else {
            viewModel.updateErrorMessage(
                R.string.calendar_event_update_fail,
                viewModel.getErrorMessage(result.exception)
            )
        }
        // This runs after either branch as a separate state update, so processing ends on success
        // and failure alike, after any event is queued.
        viewModel.updateUiState(InviteStatusCallbackResetUiState)
    }
}
