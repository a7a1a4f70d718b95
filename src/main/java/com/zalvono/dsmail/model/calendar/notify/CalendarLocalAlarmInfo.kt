/*
 * Serializable alarm raised on the device for one event occurrence, with identifiers and the
 * summary and location to display.
 */
package com.zalvono.dsmail.model.calendar.notify

import com.zalvono.dsmail.model.calendar.data.CalendarEventTimeInfo
import java.io.Serializable

class CalendarLocalAlarmInfo(
    override val dsAccountId: String,
    override val id: Long,
    override val recurrenceId: String,
    override val alarmEpochMillis: Long,
    val eventTimeInfo: CalendarEventTimeInfo,
    val eventSummary: String,
    val eventLocation: String,
) : CalendarAlarmIdentifyInfo(), Serializable {

    companion object {
        private const val serialVersionUID = 5828224586790475687L
    }

    /**
     * Copied once from eventTimeInfo, so the base type's start matches the event's.
     */
    override val epochSecondStart: Long = eventTimeInfo.epochSecondStart
}
