/*
 * Holds an event's start and end as epoch seconds, plus an all-day flag and a zone id, and derives
 * local, zoned and device-zone times from them for display and for splitting across days. The
 * parse zone is UTC for all-day events and the event's own zone otherwise. The companion helpers
 * turn a local time into epoch seconds in that zone, adding one second to an all-day end. The
 * constructor subtracts that second again, so a local end survives a round trip. Equality and
 * hashing use only the four constructor values, never the derived times.
 */
package com.zalvono.dsmail.model.calendar.data

import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.ext.toEndOfDate
import com.zalvono.dsmail.ext.toEpochSecond
import com.zalvono.dsmail.ext.toStartOfDate
import com.zalvono.dsmail.util.time.DateTimeUtilities
import com.zalvono.dsmail.util.time.TimeZoneUtil
import java.io.Serializable
import java.time.Duration
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import org.apache.commons.lang.builder.EqualsBuilder
import org.apache.commons.lang.builder.HashCodeBuilder

open class CalendarEventTimeInfo(
    val epochSecondStart: Long,
    val epochSecondEnd: Long,
    val isAllDay: Boolean,
    val timeZoneId: String,
) : Serializable {

    /**
     * Fixed at construction; the getters below use a separate usage zone that is read again on
     * each access.
     */
    val zoneIdForParseEpoch: ZoneId = getZoneIdForParse(isAllDay, timeZoneId)

    /**
     * Local times parsed from the epoch seconds; all-day events are parsed in UTC
     * and their end is taken one second earlier.
     */
    val startDateTime: LocalDateTime = DateTimeUtilities.getLocalDateTime(epochSecondStart, zoneIdForParseEpoch)
    /**
     * The one second removed here matches the one added by computeEpochSecondEnd, so the end given
     * to that helper comes back unchanged.
     */
    val endDateTime: LocalDateTime = DateTimeUtilities.getLocalDateTime(epochSecondEnd - (1.takeIf { isAllDay } ?: 0), zoneIdForParseEpoch)

    /**
     * For all-day events the UTC-parsed wall time is reinterpreted in the device zone, so the
     * dates stay the same on any device.
     */
    val zoneIdForUsage: ZoneId get() = if (isAllDay) ZoneId.systemDefault() else TimeZoneUtil.getZoneIdOrSystemDefault(timeZoneId)

    /**
     * Attaches the parsed wall time to the usage zone without shifting it.
     */
    val startZonedDateTime: ZonedDateTime get() {
        return ZonedDateTime.of(startDateTime, zoneIdForUsage)
    }

    val endZonedDateTime: ZonedDateTime get() {
        return ZonedDateTime.of(endDateTime, zoneIdForUsage)
    }

    /**
     * For all-day events the usage zone is already the device zone, so this conversion leaves the
     * time unchanged.
     */
    val startDateTimeWithCurrentZone: LocalDateTime get() {
        return startZonedDateTime.withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()
    }

    val endDateTimeWithCurrentZone: LocalDateTime get() {
        return endZonedDateTime.withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()
    }

    /**
     * A timed event ending at 00:00 the next day yields 23:59:59.999999999 of the previous day,
     * unless it also starts at that instant; all-day ends are stretched by toEndOfDate.
     */
    fun getEndForSplitCrossDay(): LocalDateTime {
        return endDateTimeWithCurrentZone.let { dt ->
            when {
                isAllDay -> dt.toEndOfDate()
                // an end exactly at midnight belongs to the previous day
                dt == dt.toStartOfDate() && dt != startDateTimeWithCurrentZone -> dt.minusNanos(1)
                else -> dt
            }
        }
    }

    /**
     * The time of day is included only for timed events.
     */
    fun getStringForAlarm(): String {
        val context = App.getContext()
        return DateTimeUtilities.getRelativeString(context, startDateTimeWithCurrentZone, !isAllDay)
    }

    /**
     * Uses the parse-zone times, not device-zone times, and shows the zone id in parentheses only
     * for timed events.
     */
    fun getTimeInfoStringForDetail(): CharSequence {
        val context = App.getContext()
        // A one-day all-day event passes this check because its end was pulled back one second
        // onto the same date.
        val isSameDate = startDateTime.toLocalDate() == endDateTime.toLocalDate()
        val textTimeZoneId = "($timeZoneId)"
        return buildString {
            if (isSameDate) {
                appendLine(DateTimeUtilities.getDateStringWithWeek(startDateTime.toLocalDate()))
                if (isAllDay) {
                    append(context.getString(R.string.all_day))
                } else {
                    append(
                        context.getString(
                            R.string.from_time_to_time,
                            DateTimeUtilities.getTimeString(context, startDateTime.toLocalTime()),
                            DateTimeUtilities.getTimeString(context, endDateTime.toLocalTime())
                        )
                    ).append(" $textTimeZoneId")
                }
            } else {
                appendLine(context.getString(R.string.from_time, DateTimeUtilities.getStringWithWeek(context, startDateTime, !isAllDay)))
                append(context.getString(R.string.to_time, DateTimeUtilities.getStringWithWeek(context, endDateTime, !isAllDay)))
                if (!isAllDay) {
                    appendLine()
                    append(textTimeZoneId)
                }
            }
        }
    }

    /**
     * A timed event from 10:00 to 10:00 the next day gives 1 day and returns true; ending at 09:59
     * gives 0 and returns false.
     */
    fun isDisplayAsAllDay(): Boolean = isAllDay || Duration.between(startDateTime, endDateTime).toDays() >= 1

    override fun equals(other: Any?): Boolean {
        if (other !is CalendarEventTimeInfo) return false
        return EqualsBuilder()
            .append(this.epochSecondStart, other.epochSecondStart)
            .append(this.epochSecondEnd, other.epochSecondEnd)
            .append(this.isAllDay, other.isAllDay)
            .append(this.timeZoneId, other.timeZoneId)
            .isEquals
    }

    override fun hashCode(): Int {
        return HashCodeBuilder()
            .append(this.epochSecondStart)
            .append(this.epochSecondEnd)
            .append(this.isAllDay)
            .append(this.timeZoneId)
            .toHashCode()
    }

    companion object {
        private const val serialVersionUID = 3712258198950789616L

        /**
         * With UTC, the epoch value of an all-day event does not depend on its zone id.
         */
        fun getZoneIdForParse(isAllDay: Boolean, timeZoneId: String): ZoneId = if (isAllDay) ZoneOffset.UTC else TimeZoneUtil.getZoneIdOrSystemDefault(timeZoneId)

        fun computeEpochSecondStart(localDateTime: LocalDateTime, isAllDay: Boolean, timeZoneId: String): Long {
            return localDateTime.toEpochSecond(getZoneIdForParse(isAllDay, timeZoneId))
        }

        fun computeEpochSecondEnd(localDateTime: LocalDateTime, isAllDay: Boolean, timeZoneId: String): Long {
            // Adds the one second that the constructor removes when parsing endDateTime.
            return localDateTime.toEpochSecond(getZoneIdForParse(isAllDay, timeZoneId)) + (1.takeIf { isAllDay } ?: 0)
        }
    }
}
