/*
 * Unwraps the "data" object of an event-colour response into its list of colour strings, empty
 * when the payload has no list.
 */
package com.zalvono.dsmail.net.vos.response.calendar

import com.google.gson.annotations.SerializedName
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

data class CalendarEventListColorResponseVo(
        @SerializedName("data") private val eventListColorVo: CalendarEventListColorVo
) : BasicResponseVo() {

    /**
     * Getter, so every read goes to the nested object.
     */
    val calendarEventColorList: List<String>
        get() = eventListColorVo.list

    data class CalendarEventListColorVo(
            val list: List<String> = emptyList()
    )
}
