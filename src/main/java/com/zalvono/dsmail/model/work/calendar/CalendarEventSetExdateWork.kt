/*
 * Sends a request that adds an exdate to a recurring event, identified by its event id and dav
 * etag, with optional invite mail info. onPrepareRequestCall builds that call from the stored
 * fields. onHandleResponse fills calendarEventResult, and both getResult and isFullEventDeleted
 * read that one field.
 */
package com.zalvono.dsmail.model.work.calendar

import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.data.ServerInviteMailInfo
import com.zalvono.dsmail.net.request.calendar.ApiCalendarEvent
import com.zalvono.dsmail.net.vos.response.calendar.CalendarEventSetExdateResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

/**
 * This Work provides a way to add exdate on a recurrence event.
 */
class CalendarEventSetExdateWork : BaseCalendarApiRequestWork<CalendarEventResult, CalendarEventSetExdateResponseVo>,
        HasCalendarEventDeleteResult, HasCalendarEventResult {

    private val eventId : Long
    private val inviteMailInfo: ServerInviteMailInfo?

    private val exdate: String
    /**
     * Sent with eventId and exdate in the request; the secondary constructor takes it from the
     * event's davEtag.
     */
    private val davEtag: String
    /**
     * Stays null until onHandleResponse runs, and also stays null when the response carries no
     * calendarEventVo.
     */
    private var calendarEventResult: CalendarEventResult? = null


    //region Constructor
    constructor(
            workEnvironment: WorkEnvironment,
            eventId: Long, exdate: String,
            davEtag: String,
            inviteMailInfo: ServerInviteMailInfo?
    ): super(workEnvironment) {
        this.eventId = eventId
        this.exdate = exdate
        this.davEtag = davEtag
        this.inviteMailInfo = inviteMailInfo
    }

    /**
     * Uses the recurrence id of [calendarEvent] as the exdate.
     */
    constructor(
            workEnvironment: WorkEnvironment,
            calendarEvent: CalendarEvent,
            inviteMailInfo: ServerInviteMailInfo?
    ): this(
            workEnvironment,
            calendarEvent.id,
            calendarEvent.requireRecurrenceId(),
            calendarEvent.davEtag,
            inviteMailInfo)
    //endregion


    //region Implement BaseCalendarApiRequestWork
    override fun onPrepareRequestCall(): ApiRequestCall<CalendarEventSetExdateResponseVo> {
        return ApiCalendarEvent().setAsSetExdate(eventId, davEtag, exdate, inviteMailInfo)
    }

    override fun onHandleResponse(responseVo: CalendarEventSetExdateResponseVo) {
        super.onHandleResponse(responseVo)
        // A missing calendarEventVo leaves the result null instead of building a
        // CalendarEventResult; isFullEventDeleted reads that null as the whole event being gone.
        calendarEventResult = responseVo.calendarEventVo?.let {
            CalendarEventResult(it)
        }
    }
    //endregion

    override fun getResult(): CalendarEventResult? = calendarEventResult

    /**
     * True whenever no result is held, which also includes the time before any response has been
     * handled.
     */
    override fun isFullEventDeleted(): Boolean = calendarEventResult == null

}
