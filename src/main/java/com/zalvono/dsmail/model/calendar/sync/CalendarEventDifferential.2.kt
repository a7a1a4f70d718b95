/*
 * Records which fields of a calendar event changed: each non-null property holds a new value, and
 * null means unchanged. The checks either compare the whole object with an all-null instance or
 * test chosen fields through a lambda receiver, grouped into time fields and a wider set.
 */
package com.zalvono.dsmail.model.calendar.sync

import com.zalvono.dsmail.model.calendar.data.CalendarEventAttachment
import com.zalvono.dsmail.model.calendar.data.CalendarEventLocation
import com.zalvono.dsmail.model.calendar.data.CalendarEventRepeatSetting
import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteStatus
import com.zalvono.dsmail.model.calendar.notify.CalendarNotifySetting

data class CalendarEventDifferential(
    val originalCalId: String? = null,
    val summary: String? = null,
    val isRepeatEvent: Boolean? = null,
    val repeatSetting: CalendarEventRepeatSetting? = null,
    val color: String? = null,
    val notifySettings: List<CalendarNotifySetting>? = null,
    val description: String? = null,
    val participants: List<CalendarEventParticipant>? = null,
    val location: CalendarEventLocation? = null,
    val attachments: List<CalendarEventAttachment>? = null,
    val inviteStatus: CalendarInviteStatus? = null,
    val mainEpochSecondStart: Long? = null,
    val mainEpochSecondEnd: Long? = null,
    val isAllDay: Boolean? = null,
    val timeZoneId: String? = null,
    val isVisible: Boolean? = null
) {
    companion object {
        // A differential with every field unset, i.e. no change at all.
        private val EQUAL = CalendarEventDifferential()
    }

    /**
     * Relies on data-class equality, so any set field counts, even false or an empty list;
     * isVisible = false alone returns true.
     */
    fun hasDifference(): Boolean = this != EQUAL

    /**
     * isRepeatEvent is not part of this check, although repeatSetting is.
     */
    fun hasTimeDifference(): Boolean =
        hasDifference { mainEpochSecondStart } ||
        hasDifference { mainEpochSecondEnd } ||
        hasDifference { isAllDay } ||
        hasDifference { timeZoneId } ||
        hasDifference { repeatSetting }

    // A field counts as changed when it is set (non-null).
    fun hasDifference(property: CalendarEventDifferential.() -> Any?): Boolean =
        property() != null

    /**
     * Clears isVisible on a copy, so a visibility-only change returns false.
     */
    fun hasDifferenceExcludeIsVisible(): Boolean = this.copy(isVisible = null).hasDifference()

    /**
     * Changes to only color, participants, notifySettings, inviteStatus, isRepeatEvent,
     * originalCalId or isVisible return false.
     */
    fun needToNotifyOriginParticipants(): Boolean =
        hasTimeDifference() ||
        hasDifference { summary } ||
        hasDifference { description } ||
        hasDifference { location } ||
        hasDifference { attachments }
}
