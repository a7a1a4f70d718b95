/*
 * Sends a request that creates a simple date event inside the given calendar item. The request
 * call is built by ApiCalendarEvent.setAsCreateSimple, and the class yields no result value
 * because its result type is Unit and it adds no response handling of its own.
 */
package com.zalvono.dsmail.model.work.calendar

import com.zalvono.dsmail.model.calendar.data.CalendarItem
import com.zalvono.dsmail.model.calendar.data.SimpleDateEvent
import com.zalvono.dsmail.net.request.calendar.ApiCalendarEvent
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class CalendarSimpleEventCreateWork(workEnvironment: WorkEnvironment,
                                    private val simpleDateEvent: SimpleDateEvent,
                                    private val calendarItem: CalendarItem,
) : BaseCalendarApiRequestWork<Unit, BasicResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<BasicResponseVo> = ApiCalendarEvent()
        .setAsCreateSimple(calendarItem, simpleDateEvent)
}
