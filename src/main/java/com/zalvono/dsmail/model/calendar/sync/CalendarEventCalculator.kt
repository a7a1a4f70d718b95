/*
 * Computes, combines and applies field-level changes between calendar events. difference compares
 * an old and a new CalendarEvent and returns a CalendarEventDifferential holding only the values
 * that changed. merge layers a newer differential over an older one, so a series of edits becomes
 * a single differential. patchDifferential writes a differential back onto a copy of an event. All
 * three use the same rule: a null field in a differential means that field did not change.
 */
package com.zalvono.dsmail.model.calendar.sync

import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.data.CalendarEventLocation
import com.zalvono.dsmail.model.calendar.data.CalendarEventRepeatSetting
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteStatus
import com.zalvono.dsmail.viewmodel.CalendarEventIntent

object CalendarEventCalculator {

    /**
     * Time fields are reported as a group. If start, end, all-day or time zone differs, all four
     * new values are set; otherwise all four are null. For example, if only the end moves from
     * 3600 to 7200, the unchanged start, isAllDay and timeZoneId are still copied into the result.
     */
    fun difference(
            original: CalendarEvent?,
            new: CalendarEvent,
            applyPolicy: CalendarEventIntent.ApplyPolicy?,
    ): CalendarEventDifferential {

        // Either the occurrence's own time range or the main event's time range is compared and reported
        val useVirtualEventTime = applyPolicy?.relyOnTimeOfVirtualEvent() == true

        // Returns null for a null event, so a missing original never equals a non-null new time.
        val getStart = { calEvent: CalendarEvent? ->
            calEvent?.let {
                if (useVirtualEventTime) it.epochSecondStart
                else it.mainEpochSecondStart
            }
        }

        val getEnd = { calEvent: CalendarEvent? ->
            calEvent?.let {
                if (useVirtualEventTime) it.epochSecondEnd
                else it.mainEpochSecondEnd
            }
        }

        // run yields a non-null Boolean, so the elvis only applies when there is no original; then
        // every time field counts as changed.
        val isTimeRelatedChanged = original?.run {
            getStart(original) != getStart(new) ||
                    getEnd(original) != getEnd(new) ||
                    isAllDay != new.isAllDay || timeZoneId != new.timeZoneId
        } ?: true

        // Fields without a fallback compare against null, so with no original any non-null new
        // value is reported. Fields with a fallback (color, description, lists, location, repeat
        // setting, invite status) are reported only when the new value differs from that default.
        return CalendarEventDifferential(
                originalCalId = getDiff(original?.originalCalId, new.originalCalId),
                summary = getDiff(original?.summary, new.summary),
                isRepeatEvent = getDiff(original?.isRepeatEvent, new.isRepeatEvent),
                repeatSetting = getDiff(original?.repeatSetting ?: CalendarEventRepeatSetting(), new.repeatSetting),
                color = getDiff(original?.color ?: "", new.color),
                notifySettings = getDiff(original?.notifySettingList ?: emptyList(), new.notifySettingList),
                description = getDiff(original?.description ?: "", new.description),
                participants = getDiff(original?.participants ?: emptyList(), new.participants),
                location = getDiff(original?.location ?: CalendarEventLocation(), new.location),
                attachments = getDiff(original?.attachments ?: emptyList(), new.attachments),
                inviteStatus = getDiff(original?.inviteStatus ?: CalendarInviteStatus.UNKNOWN, new.inviteStatus),
                mainEpochSecondStart = if (isTimeRelatedChanged) getStart(new) else null,
                mainEpochSecondEnd = if (isTimeRelatedChanged) getEnd(new) else null,
                isAllDay = if (isTimeRelatedChanged) new.isAllDay!! else null,
                timeZoneId = if (isTimeRelatedChanged) new.timeZoneId else null,
                isVisible = getDiff(original?.isVisible, new.isVisible)
        )
    }

    /**
     * Uses equals. For example, ("a","b") gives "b" and ("a","a") gives null. A change from a
     * value to null also yields null, so it looks the same as no change.
     */
    private fun <T> getDiff(value: T, newValue: T): T? {
        return if (value != newValue) newValue else null
    }

    /**
     * Works field by field: the newer differential wins wherever it is set, and the older one
     * fills the gaps. For example, an older summary "A" with a newer null summary keeps "A". If
     * there is no older differential, the newer one is returned unchanged.
     */
    fun merge(
            original: CalendarEventDifferential?,
            new: CalendarEventDifferential
    ): CalendarEventDifferential {
        return original?.let {
            CalendarEventDifferential(
                    originalCalId = new.originalCalId ?: original.originalCalId,
                    summary = new.summary ?: original.summary,
                    isRepeatEvent = new.isRepeatEvent ?: original.isRepeatEvent,
                    repeatSetting = new.repeatSetting ?: original.repeatSetting,
                    color = new.color ?: original.color,
                    notifySettings = new.notifySettings ?: original.notifySettings,
                    description = new.description ?: original.description,
                    participants = new.participants ?: original.participants,
                    location = new.location ?: original.location,
                    attachments = new.attachments ?: original.attachments,
                    inviteStatus = new.inviteStatus ?: original.inviteStatus,
                    mainEpochSecondStart = new.mainEpochSecondStart ?: original.mainEpochSecondStart,
                    mainEpochSecondEnd = new.mainEpochSecondEnd ?: original.mainEpochSecondEnd,
                    isAllDay = new.isAllDay ?: original.isAllDay,
                    timeZoneId = new.timeZoneId ?: original.timeZoneId,
                    isVisible = new.isVisible ?: original.isVisible,
            )
        } ?: new
    }

    /**
     * Unset fields keep the event's current values. Time changes always go to the main range, and
     * only the main event also moves its own range.
     */
    fun patchDifferential(event: CalendarEvent, differential: CalendarEventDifferential): CalendarEvent {

        // Other occurrences keep their own epochSecondStart and epochSecondEnd, while the main
        // times they carry are still updated.
        val isMainEvent = (event.repeatIndex == 0L)

        val newMainStart = differential.mainEpochSecondStart ?: event.mainEpochSecondStart
        val newMainEnd = differential.mainEpochSecondEnd ?: event.mainEpochSecondEnd

        return event.copy(
                originalCalId = differential.originalCalId ?: event.originalCalId,
                summary = differential.summary ?: event.summary,
                isRepeatEvent = differential.isRepeatEvent ?: event.isRepeatEvent,
                repeatSetting = differential.repeatSetting ?: event.repeatSetting,
                color = differential.color ?: event.color,
                notifySettings = differential.notifySettings ?: event.notifySettingList,

                description = differential.description ?: event.description,
                participants = differential.participants ?: event.participants,
                location = differential.location ?: event.location,
                attachments = differential.attachments ?: event.attachments,
                inviteStatus = differential.inviteStatus ?: event.inviteStatus,

                mainEpochSecondStart = newMainStart,
                epochSecondStart = if (isMainEvent) newMainStart else event.epochSecondStart,
                mainEpochSecondEnd = newMainEnd,
                epochSecondEnd = if (isMainEvent) newMainEnd else event.epochSecondEnd,
                isAllDay = differential.isAllDay ?: event.isAllDay,
                timeZoneId = differential.timeZoneId ?: event.timeZoneId,
                isVisible = differential.isVisible ?: event.isVisible,
        )
    }
}
