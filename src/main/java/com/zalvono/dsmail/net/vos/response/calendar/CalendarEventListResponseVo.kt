/*
 * Unwraps the "data" object of an event-list response, exposing its events as a list that defaults
 * to empty when absent.
 */
package com.zalvono.dsmail.net.vos.response.calendar

import com.google.gson.annotations.SerializedName
import com.zalvono.dsmail.net.vos.member.calendar.CalendarEventVo
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

data class CalendarEventListResponseVo(
        @SerializedName("data") private val calendarEventListVo: CalendarEventListVo
) : BasicResponseVo() {

    /**
     * Getter re-reads the nested list each time.
     */
    val calendarEventVoList: List<CalendarEventVo>
        get() = calendarEventListVo.list

    data class CalendarEventListVo(
            val list: List<CalendarEventVo> = emptyList()
    )
}
