/*
 * Declares a calendar event repository contract. Implementers supply fetchEvents and the two local
 * query methods, while the default members turn stored CalendarEvent records into
 * CalendarEventViewState and filter them by drawer and preference settings. calendarManager and
 * context are read from App on every access, so calendarManager is null whenever App has no user
 * component. Both getEventViewState and filterByDrawerSetting look up the event's calendar by
 * originalCalId.
 */
package com.zalvono.dsmail.repository

import android.content.Context
import com.zalvono.dsmail.App
import com.zalvono.dsmail.model.calendar.CalendarManager
import com.zalvono.dsmail.model.calendar.CalendarPreferenceUtils
import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.data.CalendarEventTimeInfo
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteStatus
import com.zalvono.dsmail.model.work.calendar.CalendarEventListComplexWork
import com.zalvono.dsmail.viewmodel.CalendarEventViewState
import java.time.LocalDate
import java.time.LocalDateTime

interface IfCalendarEventRepository {

    /**
     * Holds the date span a fetch actually covered, the events read for that span, and whether the
     * fetch succeeded.
     */
    data class FetchResult(
        val startLocalDate: LocalDate,
        val endLocalDate: LocalDate,
        val events: List<CalendarEventViewState>,
        val isSuccess: Boolean
    )

    val calendarManager: CalendarManager?
        get() = App.getInstance().userComponent?.calendarManager()

    val context: Context
        get() = App.getContext()

    fun getEventViewState(calendarEvent: CalendarEvent): CalendarEventViewState {

        val timeInfo = CalendarEventTimeInfo(
            calendarEvent.epochSecondStart,
            calendarEvent.epochSecondEnd,
            calendarEvent.isAllDay,
            calendarEvent.timeZoneId
        )
        // The calendar colour falls back to an empty string when calendarManager is null or has no
        // calendar for originalCalId.
        return CalendarEventViewState(
            calendarEvent.identifyKey,
            calendarEvent.summary,
            calendarEvent.originalCalId,
            timeInfo,
            calendarEvent.color,
            calendarManager?.getCalendarItem(calendarEvent.originalCalId)?.color
                ?: "",
            calendarEvent.location.name,
            calendarEvent.inviteStatus,
            calendarEvent.isVisible,
            calendarEvent.id,
            calendarEvent.recurrenceId
        )
    }

    suspend fun fetchEvents(
        startDateTime: LocalDateTime,
        endDateTime: LocalDateTime,
        fetchApproaches: List<CalendarEventListComplexWork.APPROACH>,
        calendarIds: Set<String>
    ): FetchResult

    fun getLocalEvents(
        start: LocalDate, end: LocalDate
    ): List<CalendarEventViewState>

    fun getLocalEventsByLimit(
        start: LocalDate, limit: Int, isForBefore: Boolean
    ): List<CalendarEventViewState>

    private val showCalendarHiddenEvent
        get() = CalendarPreferenceUtils.showCalendarHiddenEvent

    private val showCalendarDeclinedEvent
        get() = CalendarPreferenceUtils.showCalendarDeclinedEvent

    /**
     * Keeps an event only if its calendar is found and set to show events, so a null
     * calendarManager drops every event. It then drops hidden events unless
     * showCalendarHiddenEvent is on, and declined events unless showCalendarDeclinedEvent is on.
     */
    fun List<CalendarEvent>.filterByDrawerSetting(): List<CalendarEvent> =
        this.filter { calendarEvent ->
            calendarManager?.getCalendarItem(calendarEvent.originalCalId)?.isShowEvents == true
        }.filter { calendarEvent ->
            showCalendarHiddenEvent || calendarEvent.isVisible
        }.filter { calendarEvent ->
            showCalendarDeclinedEvent || calendarEvent.inviteStatus != CalendarInviteStatus.DECLINED
        }

    /**
     * filterVisible and filterOutDeclined are the inverses of the same two preferences, exposed as
     * flags that SearchEventRepository.getLocalEventsByLimit passes to its query.
     */
    val filterVisible: Boolean
        get() = !showCalendarHiddenEvent

    val filterOutDeclined: Boolean
        get() = !showCalendarDeclinedEvent

}
