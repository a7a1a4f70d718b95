/*
 * Sends a request that sets the visibility of the event with evtId, passing recurrenceId and
 * isVisible unchanged; the work yields Unit and overrides no response handling.
 */
package com.zalvono.dsmail.model.work.calendar

import com.zalvono.dsmail.net.request.calendar.ApiCalendarEvent
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class CalendarEventSetVisibilityWork : AbstractApiRequestWork<Unit, BasicResponseVo> {

    private val evtId: Long
    private val recurrenceId: String
    private val isVisible: Boolean

    constructor(workEnvironment: WorkEnvironment,
                evtId: Long,
                recurrenceId: String = "",
                isVisible: Boolean
    ) : super(workEnvironment) {
        this.evtId = evtId
        this.recurrenceId = recurrenceId
        this.isVisible = isVisible
    }

    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> {
        return ApiCalendarEvent().setAsUpdateVisibility(evtId, recurrenceId, isVisible)
    }
}
