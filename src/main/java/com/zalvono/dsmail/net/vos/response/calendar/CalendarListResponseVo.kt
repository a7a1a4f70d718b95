/*
 * Unwraps the "data" object of a calendar list response into CalendarItem values, with parsing
 * delegated to CalendarListVoAdapter.
 */
package com.zalvono.dsmail.net.vos.response.calendar

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.zalvono.dsmail.model.calendar.data.CalendarItem
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

data class CalendarListResponseVo(
        @SerializedName("data") private val calendarListVo: CalendarListVo
) : BasicResponseVo() {

    val calendarVoList: List<CalendarItem>
        get() = calendarListVo.list

    /**
     * Gson builds this wrapper through the adapter, not reflection. The adapter accepts a bare
     * array or a one-key object holding it, and turns any other value into an empty list.
     */
    @JsonAdapter(CalendarListVoAdapter::class)
    data class CalendarListVo(
            val list: List<CalendarItem> = emptyList()
    )
}
