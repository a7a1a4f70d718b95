/*
 * Carries extra event data decoded by Gson; the main-event start and end may be null, while
 * repeatIndex defaults to 0.
 */
package com.zalvono.dsmail.net.vos.member.calendar

import com.google.gson.annotations.SerializedName

data class CalendarEventExtraInfoVo(
    @SerializedName("main_event_dtstart")
    val mainEventDtStart: Long? = null,
    @SerializedName("main_event_dtend")
    val mainEventDtEnd: Long? = null,
    @SerializedName("repeat_index")
    val repeatIndex: Long = 0,
)
