/*
 * Models one calendar event or one occurrence of it, built either from a server CalendarEventVo or
 * from another instance by copy or merge. It carries identity, content, participants, notify
 * settings, this occurrence's own times (inherited from CalendarEventTimeInfo) and the main
 * event's times. Flags such as sub event, local and organizer are derived once at construction.
 * equals and hashCode are delegated to an id info built from id and recurrenceId rather than to
 * the other fields. copy recomputes epoch seconds from local date-times unless explicit epoch
 * values are passed.
 */
package com.zalvono.dsmail.model.calendar.data

import com.zalvono.dsmail.ext.convertToCalendarApiString
import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteStatus
import com.zalvono.dsmail.model.calendar.notify.CalendarNotifySetting
import com.zalvono.dsmail.net.vos.member.calendar.CalendarEventVo
import java.time.LocalDateTime

class CalendarEvent(
    override val id: Long,
    override val recurrenceId: String,
    val originalCalId: String,
    val davEtag: String,
    val summary: String,
    val isRepeatEvent: Boolean,
    val repeatSetting: CalendarEventRepeatSetting,
    val color: String,
    val description: String,
    val participants: List<CalendarEventParticipant>,
    val location: CalendarEventLocation,
    val attachments: List<CalendarEventAttachment>,
    val fromSynoAppUrl: CalendarEventSynoAppUrl?,
    val inviteStatus: CalendarInviteStatus,
    val icalUid: String,
    val ownerName: String,

    val mainEpochSecondStart: Long,
    val mainEpochSecondEnd: Long,
    override val repeatIndex: Long,

    val notifySettingList: List<CalendarNotifySetting>,

    val isVisible: Boolean,
    isAllDay: Boolean,
    timeZoneId: String,
    epochSecondStart: Long,
    epochSecondEnd: Long
) : CalendarEventTimeInfo(epochSecondStart, epochSecondEnd, isAllDay, timeZoneId), IfCalendarEventIdInfo, IfCalendarDateTimeDbInfo {
    /**
     * Built once from id and recurrenceId. equals, hashCode and recurrenceIdForUri all read from
     * it.
     */
    private val idInfo: CalendarEventIdInfo = CalendarEventIdInfo(id, recurrenceId)

    /**
     * Only a repeatIndex of exactly 1 counts as first. For example, 1L gives true and 2L gives
     * false.
     */
    val isFirstOfRepeatEvent: Boolean = repeatIndex == 1L
    /**
     * Any non-empty recurrenceId marks the instance as a sub event, whatever isRepeatEvent says.
     */
    val isSubEvent: Boolean = recurrenceId.isNotEmpty()
    val isRepeatOrSub: Boolean = isRepeatEvent || isSubEvent
    val isInvitedEvent: Boolean = !inviteStatus.isUnknown
    /**
     * Negative ids count as local. For example, -5 gives true, while 0 and 7 give false.
     */
    val isLocalEvent: Boolean = id < 0L
    /**
     * Picks the first participant whose role is ORGANIZER, or null when no participant has that
     * role.
     */
    val organizer: CalendarEventParticipant? = participants.firstOrNull { it.getRole() == CalendarEventParticipant.Role.ORGANIZER }
    /**
     * Computed once at construction from the id, recurrenceId, start epoch and repeat flag, so it
     * is not updated later.
     */
    override val identifyKey: String = IfCalendarDateTimeDbInfo.getIdentifyKey(id, recurrenceId, epochSecondStart, isRepeatEvent)

    companion object {
        const val EPOCH_SECOND_NONE = -1L
    }

    /**
     * Maps a null repeat flag to false and a null repeat setting to a default one. An unmatched
     * invite status value falls back to UNKNOWN. The main times come from extraInfo only when
     * recurrenceId is empty. Otherwise, or when extraInfo gives null, they fall back to dtstart
     * and dtend. As a result, a sub event's main times equal its own times.
     */
    constructor(vo: CalendarEventVo) : this (
        vo.evtId,
        vo.recurrenceId,
        vo.originalCalId,
        vo.davEtag,
        vo.summary,
        vo.isRepeatEvt ?: false,
        vo.repeatSetting ?: CalendarEventRepeatSetting(),
        vo.color,
        vo.description,
        vo.participant,
        vo.locationInfo,
        vo.attachments,
        vo.fromSynoAppUrl,
        CalendarInviteStatus.values().find { it.value == vo.inviteStatus } ?: CalendarInviteStatus.UNKNOWN,
        vo.icalUid,
        vo.ownerName,
        (if (vo.recurrenceId.isEmpty()) vo.extraInfo.mainEventDtStart else null) ?: vo.dtstart,
        (if (vo.recurrenceId.isEmpty()) vo.extraInfo.mainEventDtEnd else null) ?: vo.dtend,
        vo.extraInfo.repeatIndex,
        vo.notifySetting.map { CalendarNotifySetting.fromCalendarNotifyVo(it) },
        vo.personalProperty.isVisible,
        vo.isAllDay,
        vo.tzId,
        vo.dtstart,
        vo.dtend
    )

    override val recurrenceIdForUri: String
        get() = idInfo.recurrenceIdForUri

    /**
     * Returns the stored recurrenceId. When it is empty, it formats this occurrence's
     * startDateTime through convertToCalendarApiString, honouring the all-day flag.
     */
    fun requireRecurrenceId(): String {
        return this.recurrenceId.ifEmpty { this.startDateTime.convertToCalendarApiString(isAllDay) }
    }

    /**
     * Builds a new object on each access from the main epoch seconds. It reuses this event's
     * all-day flag and time zone.
     */
    val timeInfoOfMain: CalendarEventTimeInfo
        get() = CalendarEventTimeInfo(
            mainEpochSecondStart, mainEpochSecondEnd, isAllDay, timeZoneId
        )

    /**
     * Keeps this event's identity and per-user state: id, recurrenceId, originalCalId,
     * inviteStatus, icalUid, repeatIndex and isVisible. It takes content and times from the other
     * event. Notify settings survive only if the all-day flag is unchanged; otherwise the list is
     * emptied.
     */
    fun updateWithSameIcalUidEvent(sameIcalUidEvent: CalendarEvent): CalendarEvent {
        return CalendarEvent(
            id,
            recurrenceId,
            originalCalId,
            sameIcalUidEvent.davEtag,
            sameIcalUidEvent.summary,
            sameIcalUidEvent.isRepeatEvent,
            sameIcalUidEvent.repeatSetting,
            sameIcalUidEvent.color,
            sameIcalUidEvent.description,
            sameIcalUidEvent.participants,
            sameIcalUidEvent.location,
            sameIcalUidEvent.attachments,
            sameIcalUidEvent.fromSynoAppUrl,
            inviteStatus,
            icalUid,
            sameIcalUidEvent.ownerName,
            sameIcalUidEvent.mainEpochSecondStart,
            sameIcalUidEvent.mainEpochSecondEnd,
            repeatIndex,
            if (isAllDay == sameIcalUidEvent.isAllDay) notifySettingList else listOf(),
            isVisible,
            sameIcalUidEvent.isAllDay,
            sameIcalUidEvent.timeZoneId,
            sameIcalUidEvent.epochSecondStart,
            sameIcalUidEvent.epochSecondEnd
        )
    }

    /**
     * Compares through idInfo, so content fields such as summary or times play no part.
     */
    override fun equals(other: Any?): Boolean {
        return idInfo.equals(other)
    }

    override fun hashCode(): Int {
        return idInfo.hashCode()
    }

    /**
     * When epochSecondStart or epochSecondEnd is left null, the value is recomputed from
     * startDateTime or endDateTime using the given all-day flag and time zone. So changing only
     * timeZoneId keeps the local times but shifts the epoch seconds. The main epoch seconds are
     * never recomputed; they are copied as passed.
     */
    fun copy(
        id: Long = this.id,
        recurrenceId: String = this.recurrenceId,
        originalCalId: String = this.originalCalId,
        davEtag: String = this.davEtag,
        summary: String = this.summary,
        isRepeatEvent: Boolean = this.isRepeatEvent,
        repeatSetting: CalendarEventRepeatSetting = this.repeatSetting,
        color: String = this.color,
        description: String = this.description,
        participants: List<CalendarEventParticipant> = this.participants,
        location: CalendarEventLocation = this.location,
        attachments: List<CalendarEventAttachment> = this.attachments,
        fromSynoAppUrl: CalendarEventSynoAppUrl? = this.fromSynoAppUrl,
        inviteStatus: CalendarInviteStatus = this.inviteStatus,
        icalUid: String = this.icalUid,
        notifySettings: List<CalendarNotifySetting> = this.notifySettingList,
        ownerName: String = this.ownerName,
        isAllDay: Boolean = this.isAllDay,
        timeZoneId: String = this.timeZoneId,
        startDateTime: LocalDateTime = this.startDateTime,
        endDateTime: LocalDateTime = this.endDateTime,
        epochSecondStart: Long? = null,
        epochSecondEnd: Long? = null,
        mainEpochSecondStart: Long = this.mainEpochSecondStart,
        mainEpochSecondEnd: Long = this.mainEpochSecondEnd,
        repeatIndex: Long = this.repeatIndex,
        isVisible: Boolean = this.isVisible
    ): CalendarEvent {
        return CalendarEvent(
            id,
            recurrenceId,
            originalCalId,
            davEtag,
            summary,
            isRepeatEvent,
            repeatSetting,
            color,
            description,
            participants,
            location,
            attachments,
            fromSynoAppUrl,
            inviteStatus,
            icalUid,
            ownerName,
            mainEpochSecondStart,
            mainEpochSecondEnd,
            repeatIndex,
            notifySettings,
            isVisible,
            isAllDay,
            timeZoneId,
            epochSecondStart ?: computeEpochSecondStart(
                startDateTime, isAllDay, timeZoneId
            ),
            epochSecondEnd ?: computeEpochSecondEnd(
                endDateTime, isAllDay, timeZoneId
            )
        )
    }
}
