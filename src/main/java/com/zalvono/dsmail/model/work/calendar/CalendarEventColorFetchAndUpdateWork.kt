/*
 * Asks the server for the list of event colors in use and stores it in calendar preferences. It
 * then tells CalendarColorMap to refresh its in-use colors, so both steps happen together when the
 * response arrives.
 */
package com.zalvono.dsmail.model.work.calendar

import com.zalvono.dsmail.model.calendar.CalendarPreferenceUtils
import com.zalvono.dsmail.model.calendar.data.CalendarColorMap
import com.zalvono.dsmail.net.request.calendar.ApiCalendarEvent
import com.zalvono.dsmail.net.vos.response.calendar.CalendarEventListColorResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class CalendarEventColorFetchAndUpdateWork(
    workEnvironment: WorkEnvironment
) : BaseCalendarApiRequestWork<Unit, CalendarEventListColorResponseVo>(workEnvironment) {

    override fun onPrepareRequestCall(): ApiRequestCall<CalendarEventListColorResponseVo> {
        return ApiCalendarEvent().setAsListColor()
    }

    /**
     * Overrides the response hook without calling super.onHandleResponse, and stores the color
     * list exactly as received.
     */
    override fun onHandleResponse(responseVo: CalendarEventListColorResponseVo) {
        CalendarPreferenceUtils.setCalendarEventUsingColors(
            workEnvironment,
            responseVo.calendarEventColorList
        )
        // Runs after the colors are written to preferences, so the refresh comes second within the
        // same response handler.
        CalendarColorMap.updateEventUsingColors()
    }
}
