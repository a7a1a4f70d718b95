package com.zalvono.dsmail.model.calendar.sync

import com.zalvono.dsmail.model.calendar.data.CalendarEventAttachment
import com.zalvono.dsmail.model.calendar.data.CalendarEventLocation
import com.zalvono.dsmail.model.calendar.data.CalendarEventRepeatSetting
import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteStatus
import com.zalvono.dsmail.model.calendar.notify.CalendarNotifySetting

/**
 * A null field means "unchanged", and a non-null field carries the new value. A field therefore
 * cannot be cleared through a differential. The time fields are filled all together or not at all
 * by CalendarEventCalculator.difference.
 */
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
        val isVisible: Boolean? = null,
)
