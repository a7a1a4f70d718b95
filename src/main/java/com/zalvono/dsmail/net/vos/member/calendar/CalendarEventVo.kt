/*
 * Holds one calendar event as Gson reads it from JSON. Snake_case keys map to properties through
 * SerializedName, and nested value objects carry notifications, repetition, location,
 * participants, attachments, extra info and personal properties.
 */
package com.zalvono.dsmail.net.vos.member.calendar

import com.google.gson.annotations.SerializedName
import com.zalvono.dsmail.model.calendar.data.CalendarEventAttachment
import com.zalvono.dsmail.model.calendar.data.CalendarEventLocation
import com.zalvono.dsmail.model.calendar.data.CalendarEventRepeatSetting
import com.zalvono.dsmail.model.calendar.data.CalendarEventSynoAppUrl
import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor that Gson can
 * use. A key missing from the JSON then keeps its default here: dtstart and dtend stay -1,
 * isAllDay stays true, and strings and lists stay empty. The nullable inviteStatus, isRepeatEvt,
 * repeatSetting and fromSynoAppUrl stay null when absent, so a missing value stays distinct from
 * false or empty.
 */
data class CalendarEventVo(
    @SerializedName("evt_id") val evtId: Long = 0,
    @SerializedName("recurrence_id") val recurrenceId: String = "",
    @SerializedName("invite_status") val inviteStatus: String? = null,
    @SerializedName("original_cal_id") val originalCalId: String = "",
    @SerializedName("ical_uid") val icalUid: String = "",
    @SerializedName("dav_etag") val davEtag: String = "",
    val summary: String = "",
    val description: String = "",
    val color: String = "",
    @SerializedName("is_all_day") val isAllDay: Boolean = true,
    @SerializedName("tz_id") val tzId: String = "",
    val dtstart: Long = -1,
    val dtend: Long = -1,
    @SerializedName("evt_ical") val evtIcal: String = "",
    @SerializedName("owner_name") val ownerName: String = "",
    @SerializedName("from_syno_app_url") val fromSynoAppUrl: CalendarEventSynoAppUrl? = null,
    @SerializedName("notify_setting") val notifySetting: List<CalendarNotifyVo> = listOf(),
    @SerializedName("is_repeat_evt") val isRepeatEvt: Boolean? = null,
    @SerializedName("repeat_setting") val repeatSetting: CalendarEventRepeatSetting? = null,
    @SerializedName("location_info") val locationInfo: CalendarEventLocation = CalendarEventLocation(),
    val participant: List<CalendarEventParticipant> = listOf(),
    val attachments: List<CalendarEventAttachment> = listOf(),
    @SerializedName("extra_info") val extraInfo: CalendarEventExtraInfoVo = CalendarEventExtraInfoVo(),
    @SerializedName("personal_property") val personalProperty: CalendarEventPersonalPropertyVo = CalendarEventPersonalPropertyVo(),
)
