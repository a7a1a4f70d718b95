/*
 * Reads one event from the "data" key, where the property name itself is the JSON name.
 */
package com.zalvono.dsmail.net.vos.response.calendar

import com.zalvono.dsmail.net.vos.member.calendar.CalendarEventVo
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

data class CalendarEventSetExdateResponseVo(
        val data: CalendarEventVo
) : BasicResponseVo() {

    /**
     * Returns null when data equals a newly built CalendarEventVo(), so a blank payload reads as
     * no event.
     */
    val calendarEventVo: CalendarEventVo?
        get() = if (data == CalendarEventVo()) null else data
}
