/*
 * Gson-mapped alarm record for a calendar event, built from a CalendarNotifySetting by
 * fromCalendarNotifySetting. The setting's type decides which of datetime or duration carries the
 * setting's time. The other one keeps its default, so a reader can check type to know which field
 * is meaningful.
 */
package com.zalvono.dsmail.net.vos.member.calendar

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.zalvono.dsmail.model.calendar.notify.CalendarNotifySetting
import com.zalvono.dsmail.model.calendar.notify.CalendarNotifyType

data class CalendarNotifyVo(
    val action: String = "",
    val description: String = "",
    val type: String = "",
    val datetime: AlarmDateTimeVo = AlarmDateTimeVo(),
    val duration: AlarmDurationVo = AlarmDurationVo(),
    @SerializedName("ical_extra_info")
    val iCalExtraInfo: List<JsonElement> = emptyList()
) {
    companion object {
        const val DATETIME = "datetime"
        const val DURATION = "duration"

        const val RELATED_START = "start"
        const val RELATED_END = "end"

        fun fromCalendarNotifySetting(calendarNotifySetting: CalendarNotifySetting): CalendarNotifyVo {
            val action = calendarNotifySetting.action
            val description = calendarNotifySetting.description

            // DATETIME maps to the absolute form. Both related types map to the relative duration
            // form, and the start or end choice is kept in related below.
            val type = when(calendarNotifySetting.type) {
                CalendarNotifyType.DATETIME -> DATETIME
                CalendarNotifyType.RELATED_START -> DURATION
                CalendarNotifyType.RELATED_END -> DURATION
            }
            val datetime =  if(type == DATETIME) {
                AlarmDateTimeVo(calendarNotifySetting.time)
            } else AlarmDateTimeVo()

            // Example: a RELATED_END setting with time 15 gives AlarmDurationVo(15, "end"), while
            // datetime stays at utcSeconds -1.
            val duration =  if(type == DURATION) {
                val related = if (calendarNotifySetting.type == CalendarNotifyType.RELATED_START) {
                    RELATED_START
                } else RELATED_END
                AlarmDurationVo(calendarNotifySetting.time, related)
            } else AlarmDurationVo()

            // iCalExtraInfo is not passed here, so it stays an empty list.
            return CalendarNotifyVo(action, description, type, datetime, duration)
        }
    }

    data class AlarmDateTimeVo(
        @SerializedName("utc_seconds") val utcSeconds: Long = -1L
    )

    data class AlarmDurationVo(
        val minutes: Long = 0L,
        val related: String = ""
    )
}
