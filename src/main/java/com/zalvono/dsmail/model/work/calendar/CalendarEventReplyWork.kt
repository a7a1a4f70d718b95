/*
 * Sends a reply for one calendar event as a request with no result value. It replies either to the
 * sub-event or to the event as a whole.
 */
package com.zalvono.dsmail.model.work.calendar

import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.net.request.calendar.ApiCalendarEvent
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class CalendarEventReplyWork(workEnvironment: WorkEnvironment, private val calendarEvent: CalendarEvent, private val applyAsSubEvent: Boolean = false) : BaseCalendarApiRequestWork<Unit, BasicResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> {
        // applyAsSubEvent defaults to false, so callers must opt in to the sub-event form.
        return if (applyAsSubEvent) {
            ApiCalendarEvent().setAsSubEventReply(calendarEvent)
        } else {
            ApiCalendarEvent().setAsReply(calendarEvent)
        }
    }
}
