/*
 * Identifies one event occurrence by its id and recurrence id. equals accepts any
 * IfCalendarEventIdInfo with the same two values. hashCode combines those same fields, so objects
 * that are equal hash alike.
 */
package com.zalvono.dsmail.model.calendar.data

import org.apache.commons.lang3.builder.EqualsBuilder
import org.apache.commons.lang3.builder.HashCodeBuilder

class CalendarEventIdInfo(override val id: Long, override val recurrenceId: String) : IfCalendarEventIdInfo {
    override fun equals(other: Any?): Boolean {
        if (other !is IfCalendarEventIdInfo) {
            return false
        }
        return EqualsBuilder()
                .append(id, other.id)
                .append(recurrenceId, other.recurrenceId)
                .isEquals
    }

    override fun hashCode(): Int {
        return HashCodeBuilder()
                .append(id)
                .append(recurrenceId)
                .build()
    }
}
