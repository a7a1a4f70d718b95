/*
 * Resolves time zone ID strings to ZoneId and formats a zone's UTC offset as GMT text; an invalid
 * ID falls back to the system zone or to an empty string.
 */
package com.zalvono.dsmail.util.time

import java.time.LocalDateTime
import java.time.ZoneId
import java.util.concurrent.TimeUnit
import kotlin.math.abs

object TimeZoneUtil {

    fun getZoneIdOrSystemDefault(timeZoneId: String): ZoneId {
        // The fallback passed here is never null, so checkNotNull does not throw.
        return checkNotNull(getZoneId(timeZoneId, ZoneId.systemDefault()))
    }

    private fun getZoneId(timeZoneId: String, zoneIdForInvalid: ZoneId? = null): ZoneId? =
        try {
            ZoneId.of(timeZoneId) // may throw Exception if ID invalid
        } catch (e: Exception) {
            zoneIdForInvalid
        }

    fun getOffsetDescription(timeZoneId: String, eventReferenceTime: LocalDateTime): String {
        return getZoneId(timeZoneId)?.let { zoneId ->
            val offsetInSec = zoneId.rules.getOffset(eventReferenceTime).totalSeconds
            // Offset -12600 s gives hours -3, minutes -30, shown as GMT-3:30; whole-hour offsets
            // omit minutes, as in GMT+9.
            val hours = TimeUnit.SECONDS.toHours(offsetInSec.toLong())
            val minutes = TimeUnit.SECONDS.toMinutes(offsetInSec - TimeUnit.HOURS.toSeconds(hours))
            String.format(
                "GMT" + (if (offsetInSec >= 0) "+" else "-") + "%d" + if (minutes != 0L) ":%02d" else "",
                abs(hours),
                abs(minutes)
            )
        } ?: ""
    }
}
