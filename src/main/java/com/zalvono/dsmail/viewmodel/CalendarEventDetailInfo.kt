/*
 * Immutable value holding what an event detail view shows, from summary, location and time text to
 * participants, attachments and invite status; since every field is a val, changes go through
 * copy, and instances compare field by field.
 */
package com.zalvono.dsmail.viewmodel

import androidx.annotation.ColorInt
import com.zalvono.dsmail.model.calendar.data.CalendarEventAttachment
import com.zalvono.dsmail.model.calendar.data.CalendarEventLocation
import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteStatus

/**
 * Defaults give a blank state: hidden, read-only, empty text and lists, no source message, colours
 * 0, UNKNOWN invite status, participants collapsed.
 */
data class CalendarEventDetailInfo(
    val isVisibleEvent: Boolean = false,
    val isWritable: Boolean = false,
    val summary: String = "",
    val locationName: String = "",
    val locationMapType: String = "",
    val gps: CalendarEventLocation.GPS = CalendarEventLocation.GPS(),
    val timeDescription: CharSequence = "",
    val timeZone: String = "",
    val repeatDescription: String = "",
    val sourceMessageId: String? = null,
    val ownerName: String = "",
    val calendarName: String = "",
    @ColorInt val calendarColor: Int = 0,
    @ColorInt val eventColor: Int = 0,
    val alertDescription: String = "",
    val participants: List<CalendarEventParticipant> = listOf(),
    val attachments: List<CalendarEventAttachment> = listOf(),
    val description: String = "",
    val inviteStatus: CalendarInviteStatus = CalendarInviteStatus.UNKNOWN,
    val isParticipantCollapsed: Boolean = true,
)
