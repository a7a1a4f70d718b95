/*
 * Sends a create request for one calendar event, with optional invite-mail details. It wraps the
 * event returned by the server in a CalendarEventResult. That result is kept in a field and
 * exposed both through getResult and to the status handler in onSetResult.
 */
package com.zalvono.dsmail.model.work.calendar

import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.data.ServerInviteMailInfo
import com.zalvono.dsmail.net.request.calendar.ApiCalendarEvent
import com.zalvono.dsmail.net.vos.response.calendar.CalendarEventResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

class CalendarEventCreateWork(
    workEnvironment: WorkEnvironment,
    private val calendarEvent: CalendarEvent,
    private val inviteMailInfo: ServerInviteMailInfo?
) : BaseCalendarApiRequestWork<CalendarEventResult, CalendarEventResponseVo>(workEnvironment),
    HasCalendarEventResult {

    /**
     * Stays null until a response has been handled. A failed request leaves it null for both
     * getResult and onSetResult.
     */
    private var calendarEventResult: CalendarEventResult? = null

    override fun onPrepareRequestCall(): ApiRequestCall<CalendarEventResponseVo> {
        return ApiCalendarEvent().setAsCreate(calendarEvent, inviteMailInfo)
    }

    override fun onHandleResponse(responseVo: CalendarEventResponseVo) {
        super.onHandleResponse(responseVo)
        // Built from the event the server sends back rather than from the event that was sent.
        calendarEventResult = CalendarEventResult(responseVo.calendarEventVo)
    }

    override fun getResult(): CalendarEventResult? {
        return calendarEventResult
    }

    /**
     * Passes the same cached result to the handler after the base class has done its part, so a
     * work with no handled response sets null.
     */
    override fun onSetResult(workStatusHandler: WorkStatusHandler<CalendarEventResult>) {
        super.onSetResult(workStatusHandler)
        workStatusHandler.setResult(calendarEventResult)
    }
}
