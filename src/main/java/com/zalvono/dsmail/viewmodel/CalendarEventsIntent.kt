/*
 * Defines a closed set of request types, each a data class holding the values one action needs, or
 * a data object when it needs none. Because the class is sealed, a Kotlin when over it can be
 * exhaustive, so a new subtype must be handled by every such when.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.data.IfCalendarDateTimeIdentify
import com.zalvono.dsmail.model.calendar.sync.ImmediateCalendarSync
import com.zalvono.dsmail.model.firebase.FireBaseEvent
import java.time.LocalDate
import java.time.LocalDateTime

sealed class CalendarEventsIntent {
    data class NavigateToDayView(val date: LocalDate) : CalendarEventsIntent()
    data class SubmitSync(val calendarSync: ImmediateCalendarSync, val withInviteMailInfo: Boolean) :
        CalendarEventsIntent()

    data class ViewEventDetail(val dateTimeIdentify: IfCalendarDateTimeIdentify) : CalendarEventsIntent()
    data class EditEvent(val dateTimeIdentify: IfCalendarDateTimeIdentify) : CalendarEventsIntent()
    data class CreateEvent(val dateTime: LocalDateTime) : CalendarEventsIntent()
    data class NavigateToEvent(val dateTimeIdentify: IfCalendarDateTimeIdentify) : CalendarEventsIntent()
    /**
     * fetchLocalOnly defaults to false, so GetEvents(date) equals GetEvents(date, false) under
     * data-class equality.
     */
    data class GetEvents(val targetDate: LocalDate, val fetchLocalOnly: Boolean = false) :
        CalendarEventsIntent()

    /**
     * These carry no date or other value.
     */
    data object LoadPrevEvents : CalendarEventsIntent()
    data object LoadNextEvents : CalendarEventsIntent()
    /**
     * applyPolicy is typed from the separate CalendarEventIntent class and may be null.
     */
    data class DeleteEventWithPolicy(
        val calendarEvent: CalendarEvent,
        val applyPolicy: CalendarEventIntent.ApplyPolicy?,
    ) : CalendarEventsIntent()

    data class ToggleEventVisibility(
        val calendarEvent: CalendarEvent,
        val entry: FireBaseEvent.HideCalendarEventEntry
    ) : CalendarEventsIntent()

    data class SelectDate(val localDate: LocalDate) : CalendarEventsIntent()
    data object SelectToday : CalendarEventsIntent()
    /**
     * Unlike DeleteEventWithPolicy, this carries no policy value.
     */
    data class DeleteEvent(val calendarEvent: CalendarEvent) : CalendarEventsIntent()
}
