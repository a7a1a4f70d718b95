/*
 * Holds a per-user event flag decoded by Gson; visibility defaults to true.
 */
package com.zalvono.dsmail.net.vos.member.calendar

import com.google.gson.annotations.SerializedName

data class CalendarEventPersonalPropertyVo(
    @SerializedName("is_visible")
    val isVisible: Boolean = true,
)
