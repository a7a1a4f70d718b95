/*
 * Maps a response whose "data" field is a single event straight onto a CalendarEventVo, with no
 * list wrapper.
 */
package com.zalvono.dsmail.net.vos.response.calendar

import com.google.gson.annotations.SerializedName
import com.zalvono.dsmail.net.vos.member.calendar.CalendarEventVo
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

data class CalendarEventResponseVo(
        @SerializedName("data") val calendarEventVo: CalendarEventVo
) : BasicResponseVo()
