/*
 * Adds a start second to event identity, packs id, recurrence id and start into a Bundle, and
 * exposes the start as a LocalDateTime.
 */
package com.zalvono.dsmail.model.calendar.data

import android.os.Bundle
import com.zalvono.dsmail.util.time.DateTimeUtilities
import java.time.LocalDateTime
import java.time.ZoneId

interface IfCalendarDateTimeIdentify : IfCalendarEventIdInfo {

    val epochSecondStart: Long

    fun toCalendarDateTimeIdentifyBundle(): Bundle {
        return Bundle().apply {
            putLong("event_id", id)
            putString("recurrence_id", recurrenceId)
            putLong("epoch_second_start", epochSecondStart)
        }
    }

    companion object {
        /**
         * Recomputed on each access in the system default zone, so the result follows the zone in
         * effect at call time.
         */
        @JvmStatic
        val IfCalendarDateTimeIdentify.startDateTime: LocalDateTime
            get() = DateTimeUtilities.getLocalDateTime(
                epochSecondStart,
                ZoneId.systemDefault()
            )
    }

}
