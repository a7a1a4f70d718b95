/*
 * Loads one calendar event by id, optionally narrowed by a recurrence id. It wraps the server's
 * event in a CalendarEventResult, which is cached and then returned by getResult and passed to the
 * status handler.
 */
package com.zalvono.dsmail.model.work.calendar

import com.zalvono.dsmail.net.request.calendar.ApiCalendarEvent
import com.zalvono.dsmail.net.vos.response.calendar.CalendarEventResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

class CalendarEventGetWork(
    workEnvironment: WorkEnvironment,
    private val evtId: Long,
    private val recurrenceId: String = ""
) : BaseCalendarApiRequestWork<CalendarEventResult, CalendarEventResponseVo>(workEnvironment),
    HasCalendarEventResult {

    /**
     * Remains null until onHandleResponse runs, so reading it early or after a failure yields
     * null.
     */
    private var calendarEventResult: CalendarEventResult? = null

    override fun onPrepareRequestCall(): ApiRequestCall<CalendarEventResponseVo> {
        return ApiCalendarEvent().setAsGet(evtId, recurrenceId)
    }

    override fun onHandleResponse(responseVo: CalendarEventResponseVo) {
        super.onHandleResponse(responseVo)
        // Replaces any earlier value each time a response is handled.
        calendarEventResult = CalendarEventResult(responseVo.calendarEventVo)
    }

    override fun getResult(): CalendarEventResult? {
        return calendarEventResult
    }

    /**
     * Calls the base implementation first, then sets the cached result, which may be null, on the
     * handler.
     */
    override fun onSetResult(workStatusHandler: WorkStatusHandler<CalendarEventResult>) {
        super.onSetResult(workStatusHandler)
        workStatusHandler.setResult(calendarEventResult)
    }
}
