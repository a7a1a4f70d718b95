/*
 * Maps a calendar's JSON fields through Gson names and adds derived accessors for write access and
 * visibility.
 */
package com.zalvono.dsmail.model.calendar.data

import com.google.gson.annotations.SerializedName

data class CalendarItem(
    @SerializedName("cal_id")
    val calId: String = "",
    @SerializedName("original_cal_id")
    val originalId: String = "",
    @SerializedName("cal_privilege")
    val calPrivilege: String = "",
    @SerializedName("cal_displayname")
    val displayName: String = "",
    @SerializedName("cal_color")
    val color: String = "#000000",
    @SerializedName("default_calendar")
    val isDefaultCalendar: Boolean = false,
    @SerializedName("is_hidden_in_list")
    val isHiddenInList: Boolean = false,
    @SerializedName("is_hidden_in_cal")
    val isHiddenInCal: Boolean = true,
    @SerializedName("notify_alarm_by_browser")
    val isNotifyEnabled: Boolean = false,
) {
    /**
     * Only the exact, case-sensitive value "RW" counts as writable.
     */
    val isWritable: Boolean get() = "RW" == calPrivilege
    val isShowInCal: Boolean get() = !isHiddenInCal
    /**
     * Events are shown only when the calendar is visible both in the list and in the calendar.
     */
    val isShowEvents: Boolean get() = !isHiddenInList && !isHiddenInCal
}
