/*
 * Boolean callback that dispatches SubmitSync, pairing the stored sync with the given sendMail
 * flag, to the fragment's view model.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.model.calendar.sync.ImmediateCalendarSync
import com.zalvono.dsmail.viewmodel.CalendarEventIntent

internal class ConfirmSendMailOnSyncLambda(
        private val sync: ImmediateCalendarSync,
        private val fragment: CalendarEventEditFragment
) : Function1<Boolean, Unit> {

    override fun invoke(sendMail: Boolean) {
        // viewModel is read when the callback runs, not when it is constructed.
        fragment.viewModel.dispatch(CalendarEventIntent.SubmitSync(sync, sendMail))
    }
}
