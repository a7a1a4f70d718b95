/*
 * Bridges a Boolean choice to the view model: invoking it dispatches a SubmitSync intent for the
 * held sync, passing the flag as sendMail.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.model.calendar.sync.ImmediateCalendarSync
import com.zalvono.dsmail.viewmodel.CalendarEventsIntent

class SyncSubmitCallback(private val sync: ImmediateCalendarSync, private val fragment: BaseAgendaViewFragment) : (Boolean) -> Unit {
    override fun invoke(sendMail: Boolean) {
        fragment.viewModel.dispatch(CalendarEventsIntent.SubmitSync(sync, sendMail))
    }
}
