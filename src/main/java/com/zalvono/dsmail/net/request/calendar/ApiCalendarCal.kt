/*
 * Builds the list call for the calendar API and parses the result into CalendarListResponseVo.
 */
package com.zalvono.dsmail.net.request.calendar

import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.net.vos.response.calendar.CalendarListResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest

class ApiCalendarCal : ApiBaseCalendarRequest(API_NAME) {

    private enum class Method(private val value: String) : AbstractApiRequest.Method {
        LIST(METHOD_NAME_LIST);

        override fun toString(): String {
            return value
        }
    }

    /**
     * Method, version and params must be set before generateCall. Version 5 is used when the
     * server offers at least 5, otherwise 1, so a server at maxVersion 4 gets version 1, not 4.
     * cal_type=event is added only when the server info reports calendar plugin support.
     */
    fun setAsList(): ApiRequestCall<CalendarListResponseVo> {
        setApiMethod(Method.LIST)
        setVersionComputer { api -> if (api.maxVersion >= 5) 5 else 1 }

        if (MailPlusServerInfoManager.isSupportCalendarPlugin) {
            putParam(PARAM_KEY__CAL_TYPE, "event")
        }

        return generateCall(CalendarListResponseVo::class.java)
    }

    companion object {
        const val API_NAME = "SYNO.Cal.Cal"
        private const val METHOD_NAME_LIST = "list"

        private const val PARAM_KEY__CAL_TYPE = "cal_type"
    }
}
