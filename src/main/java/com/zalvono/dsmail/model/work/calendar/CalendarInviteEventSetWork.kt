/*
 * Builds the request with setAsInviteSubEventSet or setAsInviteEventSet depending on
 * applyAsSubEvent, then wraps the returned event. No invite mail info is sent, and applyAsSubEvent
 * has no default here.
 */
package com.zalvono.dsmail.model.work.calendar

import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.net.request.calendar.ApiCalendarEvent
import com.zalvono.dsmail.net.vos.response.calendar.CalendarEventResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

/**
 * This Work sets an invited calendar event, or a single occurrence of it, and stores
 * the result as [CalendarEventResult].
 */
class CalendarInviteEventSetWork : BaseCalendarApiRequestWork<CalendarEventResult, CalendarEventResponseVo>, HasCalendarEventResult {

    private val calendarEvent: CalendarEvent
    /**
     * Required constructor argument; it only selects which builder onPrepareRequestCall uses.
     */
    private val applyAsSubEvent : Boolean
    /**
     * Null until onHandleResponse stores the wrapped event, so getResult returns null before that.
     */
    private var calendarEventResult : CalendarEventResult? = null

    //region constructor
    constructor(workEnvironment: WorkEnvironment,
                calendarEvent: CalendarEvent,
                applyAsSubEvent : Boolean)
            : super(workEnvironment) {
        this.calendarEvent = calendarEvent
        this.applyAsSubEvent = applyAsSubEvent
    }
    //endregion


    //region implement BaseCalendarApiRequestWork
    override fun onPrepareRequestCall(): ApiRequestCall<CalendarEventResponseVo> {
        return if (applyAsSubEvent) {
            ApiCalendarEvent().setAsInviteSubEventSet(calendarEvent)
        } else {
            ApiCalendarEvent().setAsInviteEventSet(calendarEvent)
        }
    }

    override fun onHandleResponse(responseVo: CalendarEventResponseVo) {
        super.onHandleResponse(responseVo)
        // Replaces any earlier value with a wrapper around the event in this response.
        calendarEventResult = CalendarEventResult(responseVo.calendarEventVo)
    }
    //endregion


    override fun getResult(): CalendarEventResult?  = calendarEventResult

}
