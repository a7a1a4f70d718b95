/*
 * Builds the list call for calendar contacts and parses the result into
 * CalendarContactListResponseVo.
 */
package com.zalvono.dsmail.net.request.calendar

import com.zalvono.dsmail.net.vos.response.calendar.CalendarContactListResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest

class ApiCalendarContact:ApiBaseCalendarRequest(API_NAME){

    private enum class Method(private val value: String) : AbstractApiRequest.Method {
        LIST(METHOD_NAME_LIST);

        override fun toString(): String {
            return value
        }
    }

    fun setAsList() : ApiRequestCall<CalendarContactListResponseVo>{
        setApiMethod(Method.LIST)
        // Always sent as true; nothing in this class sends false or leaves the flag out.
        putParam(PARAM_KEY__DSM_ONLY, true)
        return generateCall(CalendarContactListResponseVo::class.java)
    }

    companion object{
        const val API_NAME = "SYNO.Cal.Contact"
        private const val METHOD_NAME_LIST = "list"

        private const val PARAM_KEY__DSM_ONLY = "list_dsm_only"
    }
}
