/*
 * Parses a calendar timezone list response and exposes only the tzid strings, in the order the
 * server sent them.
 */
package com.zalvono.dsmail.net.vos.response.calendar

import com.google.gson.annotations.SerializedName
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

class CalendarTimezoneListResponseVo(
    @SerializedName("data") private val timeZoneListVo: TimeZoneListVo
): BasicResponseVo() {
    /**
     * The list is rebuilt on every read, with no caching.
     */
    val timeZoneList: List<String>
        get() = timeZoneListVo.list.map { it.tzid }

    data class TimeZoneListVo(
        val list: List<TimeZoneVo> = emptyList()
    )

    class TimeZoneVo {
        val tzid: String = ""
    }
}
