/*
 * Sends a calendar invitation mail for one event through the personal mail account API. Every
 * constructor value, the event, its iCal text, the receiver address, the body and the
 * isForNewInvite flag, is passed unchanged to the request builder, and the response gets only the
 * base class's handling.
 */
package com.zalvono.dsmail.model.work.sas

import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.net.request.sas.ApiPersonalMailAccountMail
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class CalendarSendInviteMailWork(
    workEnvironment: WorkEnvironment,
    private val calendarEvent: CalendarEvent,
    private val eventIcal: String,
    private val receiverMail: String,
    private val body: String,
    private val isForNewInvite: Boolean
) : AbstractApiRequestWork<Unit, BasicResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> =
        ApiPersonalMailAccountMail().setAsSendCalendarInvite(calendarEvent, eventIcal, receiverMail, body, isForNewInvite)
}
