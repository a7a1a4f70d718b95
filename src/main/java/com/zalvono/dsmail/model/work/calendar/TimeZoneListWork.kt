/*
 * Fetches the server's list of time zone names and stores it. onPrepareRequestCall builds the list
 * request, and onHandleResponse copies the returned names into timezones and passes them to
 * CalendarPreferenceUtils.
 */
package com.zalvono.dsmail.model.work.calendar

import com.zalvono.dsmail.model.calendar.CalendarPreferenceUtils
import com.zalvono.dsmail.net.request.calendar.ApiCalendarTimezone
import com.zalvono.dsmail.net.vos.response.calendar.CalendarTimezoneListResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class TimeZoneListWork(workEnvironment: WorkEnvironment) : BaseCalendarApiRequestWork<Unit, CalendarTimezoneListResponseVo>(workEnvironment) {
    /**
     * Stays empty until a response has been handled.
     */
    private var timezones: Collection<String> = emptyList()

    override fun onPrepareRequestCall(): ApiRequestCall<CalendarTimezoneListResponseVo> = ApiCalendarTimezone().setAsList()

    override fun onHandleResponse(responseVo: CalendarTimezoneListResponseVo) {
        timezones = responseVo.timeZoneList
        CalendarPreferenceUtils.setTimeZoneList(workEnvironment, timezones)
    }
}
