/*
 * Turns exceptions from calendar work into user-facing text, handling one calendar-specific
 * exception before deferring to the general interpreter.
 */
package com.zalvono.dsmail.net.interpreters

import android.content.Context

import com.zalvono.dsmail.R
import com.zalvono.dsmail.net.exception.CalendarEventRepeatStatusChangedException
import com.zalvono.sylib.syapi.webapi.net.exceptions.interpreters.BaseGeneralExceptionInterpreter

class CalendarExceptionInterpreter constructor(context: Context) : BaseGeneralExceptionInterpreter(context) {
    /**
     * Only CalendarEventRepeatStatusChangedException gets its own string; every other exception,
     * including null, goes to the base class.
     */
    override fun interpreteException(exception: Exception?): String {
        return when (exception) {
            is CalendarEventRepeatStatusChangedException -> getString(R.string.calendar_event_repeat_status_changed_fail)
            else -> super.interpreteException(exception)
        }
    }
}
