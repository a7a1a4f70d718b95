/*
 * Builds the request that lists the calendar time zones known to the server. setAsList pins the
 * API version to 5, sets the list method, and returns a call whose response is parsed into
 * CalendarTimezoneListResponseVo.
 */
package com.zalvono.dsmail.net.request.calendar

import com.zalvono.dsmail.net.vos.response.calendar.CalendarTimezoneListResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest

class ApiCalendarTimezone : ApiBaseCalendarRequest {

    private enum class Method constructor(private val value: String) : AbstractApiRequest.Method {
        LIST(METHOD_NAME_LIST);

        override fun toString(): String {
            return value
        }
    }

    constructor() : super(API_NAME)

    fun setAsList(): ApiRequestCall<CalendarTimezoneListResponseVo> {
        // The version computer always returns 5 for this request.
        setVersionComputer { 5 }
        apiMethod = Method.LIST
        return generateCall(CalendarTimezoneListResponseVo::class.java)
    }

    companion object {

        private const val API_NAME = "SYNO.Cal.Timezone"

        private const val METHOD_NAME_LIST = "list"
    }
}
