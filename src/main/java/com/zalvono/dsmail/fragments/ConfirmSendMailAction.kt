package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.model.calendar.sync.ImmediateCalendarSync
import com.zalvono.dsmail.viewmodel.CalendarEventsIntent

/**
 * Answer of the send-mail confirm dialog for a sync: submits the same sync, with the invite mail
 * sent by the server when the user confirmed.
 */
internal class ConfirmSendMailAction(
    private val sync: ImmediateCalendarSync,
    private val fragment: BaseAgendaViewFragment
) : (Boolean) -> Unit {

    override fun invoke(isSendMail: Boolean) {
        fragment.viewModel.dispatch(CalendarEventsIntent.SubmitSync(sync, isSendMail))
    }
}
