/*
 * Immutable UI state for the calendar event edit screen: form fields, the savable and processing
 * flags, and a list of pending UI events. Because every property is a val, any change means
 * building a new instance, typically through the data class copy.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.model.calendar.data.CalendarEventLocation
import com.zalvono.dsmail.model.calendar.data.CalendarEventRepeatSetting
import com.zalvono.dsmail.model.calendar.data.CalendarEventSynoAppUrl
import com.zalvono.dsmail.model.calendar.data.CalendarEventTimeInfo
import com.zalvono.dsmail.model.calendar.data.CalendarItem
import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant
import com.zalvono.dsmail.model.calendar.notify.CalendarNotifySetting
import com.zalvono.dsmail.model.firebase.FireBaseEvent
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * Each LocalDateTime.now() default is evaluated separately at construction, so the default start
 * and end can differ by a few nanoseconds.
 */
data class CalendarEventEditUiState(
    val isCreateEvent: Boolean = false,     // true -> new event , false -> existing event
    val isSavable: Boolean = false,
    val summary: String = "",
    val location: CalendarEventLocation = CalendarEventLocation(),
    val isAllDay: Boolean = false,
    val startDateTime: LocalDateTime = LocalDateTime.now(),
    val endDateTime: LocalDateTime = LocalDateTime.now(),
    val timeZoneId: String = "",
    val repeatSetting: CalendarEventRepeatSetting = CalendarEventRepeatSetting(),
    val calendar: CalendarItem = CalendarItem(),
    val eventColorInfo: Pair<String, String> = Pair("",""),
    val participants: List<CalendarEventParticipant> = emptyList(),
    val notifySettings: List<CalendarNotifySetting> = emptyList(),
    val description: String = "",
    val isSubEvent: Boolean = false,
    val isInvited: Boolean = false,         // Indicates whether the current account is invited to this event
    val fromSynoAppUrl: CalendarEventSynoAppUrl? = null,
    val isProcessing: Boolean = false,
    val uiStateEventList : List<CalendarEventEditUiStateEvent> = emptyList(),  // emit the ui state to UI layer for interaction
    val entry: FireBaseEvent.CalendarEventEditEntry = FireBaseEvent.CalendarEventEditEntry.CALENDAR_PLUGIN
) {
    /**
     * The zone is computed once, on first access, from isAllDay and timeZoneId. Because it is
     * declared in the class body, it is left out of equals, hashCode, toString and copy, and each
     * copied instance computes its own value.
     */
    val zoneIdForParse: ZoneId by lazy { CalendarEventTimeInfo.getZoneIdForParse(isAllDay, timeZoneId) }

}
