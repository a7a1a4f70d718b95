/*
 * Offline form of a calendar sync. Its identity is the action, ids, differential and apply policy.
 * equals and hashCode compare only those five, so davEtag, newEvent and isNeedToSendMail are
 * ignored. It always reports offline support, and isNeedToSendMail starts false and can change
 * only inside the class.
 */
package com.zalvono.dsmail.model.calendar.sync

import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.viewmodel.CalendarEventIntent
import org.apache.commons.lang3.builder.EqualsBuilder
import org.apache.commons.lang3.builder.HashCodeBuilder

data class OfflineCalendarSync(
        override val action: IfCalendarSync.Action,

        override val id: Long,
        override val recurrenceId: String,

        override val davEtag: String,
        override val eventDifferential: CalendarEventDifferential?,

        override val applyPolicy: CalendarEventIntent.ApplyPolicy?
) : IfCalendarSync {
    override var isNeedToSendMail: Boolean = false
        private set

    /**
     * Marked transient, so it is left out of serialized data. After a restore it is null, and
     * getNewEvent falls back to the database.
     */
    @Transient
    var newEvent: CalendarEvent? = null

    override val isSupportOffline: Boolean = true

    /**
     * Two syncs that differ only in davEtag compare equal. hashCode uses the same fields so that
     * hashed collections stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is OfflineCalendarSync) {
            return false
        }

        return EqualsBuilder()
                .append(this.action, other.action)
                .append(this.id, other.id)
                .append(this.recurrenceId, other.recurrenceId)
                .append(this.eventDifferential, other.eventDifferential)
                .append(this.applyPolicy, other.applyPolicy)
                .isEquals
    }

    override fun hashCode(): Int {
        return HashCodeBuilder()
                .append(this.action)
                .append(this.id)
                .append(this.recurrenceId)
                .append(this.eventDifferential)
                .append(this.applyPolicy)
                .toHashCode()
    }
}
