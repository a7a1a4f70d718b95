/*
 * Sends a cancel-invite mail for an event to one receiver address, along with the given iCal text
 * and body, and yields Unit. Every constructor argument is stored unchanged and passed to
 * setAsSendCancelInvite, and no response data is read here.
 */
package com.zalvono.dsmail.model.work.calendar

import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.net.request.calendar.ApiCalendarSendMail
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class CalendarSendCancelInviteMailWork: BaseCalendarApiRequestWork<Unit, BasicResponseVo> {

    private val calendarEvent: CalendarEvent
    /**
     * Passed as the last argument to setAsSendCancelInvite instead of choosing between two
     * builders as the set works do.
     */
    private val applyAsSubEvent : Boolean
    /**
     * Sent as is; no iCal text is built or checked in this work.
     */
    private val eventIcal: String
    private val receiverMail: String
    private val body: String

    //region constructor
    constructor(workEnvironment: WorkEnvironment,
                calendarEvent: CalendarEvent,
                eventIcal: String,
                receiverMail: String,
                body: String,
                applyAsSubEvent: Boolean)
            : super(workEnvironment) {
        this.calendarEvent = calendarEvent
        this.eventIcal = eventIcal
        this.receiverMail = receiverMail
        this.body = body
        this.applyAsSubEvent = applyAsSubEvent
    }
    //endregion


    //region Implement BaseCalendarApiRequestWork
    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> =
            ApiCalendarSendMail().setAsSendCancelInvite(
                    calendarEvent, eventIcal, receiverMail, body, applyAsSubEvent)
    // endregion

}
