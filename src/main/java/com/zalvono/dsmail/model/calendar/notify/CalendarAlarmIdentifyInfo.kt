/*
 * Base for serializable calendar alarm records that adds an account id and an alarm time to the
 * event identity from IfCalendarDateTimeIdentify. Equality and hashCode cover the account, id,
 * recurrenceId, start second and alarm time. hashByEvent leaves the alarm time out, so several
 * alarms for one event share that hash.
 */
package com.zalvono.dsmail.model.calendar.notify

import com.zalvono.dsmail.model.calendar.data.IfCalendarDateTimeIdentify
import java.io.Serializable
import org.apache.commons.lang.builder.HashCodeBuilder

abstract class CalendarAlarmIdentifyInfo: IfCalendarDateTimeIdentify, Serializable {

    abstract val dsAccountId: String?
    abstract val alarmEpochMillis: Long

    fun hashByEvent(): Int {
        return HashCodeBuilder()
            .append(dsAccountId)
            .append(id)
            .append(recurrenceId)
            .append(epochSecondStart)
            .toHashCode()
    }

    override fun hashCode(): Int {
        return HashCodeBuilder()
            .append(dsAccountId)
            .append(id)
            .append(recurrenceId)
            .append(epochSecondStart)
            .append(alarmEpochMillis)
            .toHashCode()
    }

    /**
     * Any two subclass instances with equal fields compare equal, even if their classes differ;
     * this stays consistent with hashCode, which hashes the same five fields.
     */
    override fun equals(other: Any?): Boolean {
        return when(other) {
            is CalendarAlarmIdentifyInfo -> {
                dsAccountId == other.dsAccountId
                && id == other.id
                && recurrenceId == other.recurrenceId
                && epochSecondStart == other.epochSecondStart
                && alarmEpochMillis == other.alarmEpochMillis
            }
            else -> false
        }
    }

}
