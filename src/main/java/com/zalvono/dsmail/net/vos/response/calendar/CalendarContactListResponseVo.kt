/*
 * Unwraps the "data" object of a calendar contact response, so callers get the contact list
 * directly or an empty list when the payload omits it.
 */
package com.zalvono.dsmail.net.vos.response.calendar

import com.google.gson.annotations.SerializedName
import com.zalvono.dsmail.net.vos.member.calendar.CalendarContactVo
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

data class CalendarContactListResponseVo(
        @SerializedName("data") private val contactListVo: CalendarContactListVo
) : BasicResponseVo() {
    /**
     * Getter re-reads the nested object on every access.
     */
    val calendarAccountVoList: List<CalendarContactVo>
        get() = contactListVo.list

    data class CalendarContactListVo(
            val list: List<CalendarContactVo> = emptyList()
    )
}
