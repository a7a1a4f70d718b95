/*
 * Updates a calendar event on the server and keeps the event returned as a CalendarEventResult.
 * onPrepareRequestCall picks one of two request builders by applyAsSubEvent, passing the event and
 * optional invite mail info. onHandleResponse wraps responseVo.calendarEventVo, and getResult
 * hands out that wrapper.
 */
package com.zalvono.dsmail.model.work.calendar

import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.data.ServerInviteMailInfo
import com.zalvono.dsmail.net.request.calendar.ApiCalendarEvent
import com.zalvono.dsmail.net.vos.response.calendar.CalendarEventResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

/**
 * This Work provides a way to update the calendar event and store
 * the result as [CalendarEventResult].
 */
class CalendarEventSetWork : BaseCalendarApiRequestWork<CalendarEventResult, CalendarEventResponseVo>, HasCalendarEventResult {

    private val calendarEvent: CalendarEvent
    /**
     * When true the request is built with setAsSubEventSet instead of setAsSet; defaults to false.
     */
    private val applyAsSubEvent: Boolean
    /**
     * Defaults to null and is passed unchanged to whichever builder is chosen.
     */
    private val inviteMailInfo: ServerInviteMailInfo?
    private var calendarEventResult: CalendarEventResult? = null

    //region constructor
    constructor(workEnvironment: WorkEnvironment,
                calendarEvent: CalendarEvent,
                applyAsSubEvent: Boolean = false,
                inviteMailInfo: ServerInviteMailInfo? = null)
            : super(workEnvironment) {
        this.calendarEvent = calendarEvent
        this.applyAsSubEvent = applyAsSubEvent
        this.inviteMailInfo = inviteMailInfo
    }
    //endregion


    //region Implement BaseCalendarApiRequestWork
    override fun onPrepareRequestCall(): ApiRequestCall<CalendarEventResponseVo> {
        return if (applyAsSubEvent) {
            ApiCalendarEvent().setAsSubEventSet(calendarEvent, inviteMailInfo)
        } else {
            ApiCalendarEvent().setAsSet(calendarEvent, inviteMailInfo)
        }
    }

    override fun onHandleResponse(responseVo: CalendarEventResponseVo) {
        super.onHandleResponse(responseVo)
        // The vo is wrapped directly with no null check, so getResult is null only before a
        // response has been handled.
        calendarEventResult = CalendarEventResult(responseVo.calendarEventVo)
    }
    //endregion

    override fun getResult(): CalendarEventResult? = calendarEventResult

}
