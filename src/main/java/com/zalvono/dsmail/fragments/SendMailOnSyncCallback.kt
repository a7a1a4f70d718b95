package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.model.calendar.sync.ImmediateCalendarSync
import com.zalvono.dsmail.viewmodel.CalendarEventsIntent

internal class SendMailOnSyncCallback(
    private val sync: ImmediateCalendarSync,
    private val fragment: CalendarDayViewFragment
) : (Boolean) -> Unit {
    /**
     * Invoked with the user's answer on whether mail should be sent for the sync.
     *
     * @param sendMail `true` when mail should be sent.
     */
    override fun invoke(sendMail: Boolean) {
        // Reads the fragment's viewModel when invoked, not at construction, and dispatches the
        // sync with the answer.
        fragment.viewModel.dispatch(CalendarEventsIntent.SubmitSync(sync, sendMail))
    }

}
