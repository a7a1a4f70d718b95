/*
 * Models each row of an agenda list as one sealed type: real events, a placeholder for a day with
 * no events, top and bottom loading indicators, and week and month header bars. Every row exposes
 * a start date-time and a display id, and startLocalDate is derived from that start. Normal and
 * Dummy also implement EventAttribute, whose mutable first-of-day, first-of-week and
 * first-of-month flags can be changed after the row is built.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.model.calendar.data.IfCalendarDateTimeIdentify
import com.zalvono.dsmail.util.time.DateTimeUtilities
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.temporal.ChronoUnit

sealed class AgendaCalendarEventViewState {
    abstract val displayId: String
    abstract val startLocalDateTime: LocalDateTime

    /**
     * Lazy because subclasses set startLocalDateTime in their own constructors, which run after
     * this class initializes, so an eager read here would see it unset.
     */
    val startLocalDate: LocalDate by lazy {
        startLocalDateTime.toLocalDate()
    }

    data class Normal(
        val calendarEventViewState: CalendarEventViewState,
        val crossDayEventConfig: CrossDayEventConfig?,
        val eventDateTimeIdentify: IfCalendarDateTimeIdentify,
        override var isFirstEventOfDay: Boolean = false,
        override var isFirstEventOfWeek: Boolean = false,
        override var isFirstEventOfMonth: Boolean = false
    ) : AgendaCalendarEventViewState(), EventAttribute {
        /**
         * Computed once when the row is constructed, from the wrapped state's time in the current
         * zone.
         */
        override val startLocalDateTime: LocalDateTime =
            calendarEventViewState.calendarEventTimeInfo.startDateTimeWithCurrentZone
        override val displayId: String = calendarEventViewState.displayId
    }

    data class Dummy(
        override val startLocalDateTime: LocalDateTime,
        override var isFirstEventOfDay: Boolean = true,
        override var isFirstEventOfWeek: Boolean = false,
        override var isFirstEventOfMonth: Boolean = false
    ) : AgendaCalendarEventViewState(), EventAttribute {
        /**
         * Every Dummy shares this id, whatever its date.
         */
        override val displayId: String = DUMMY_DISPLAY_ID
        companion object {
            private const val DUMMY_DISPLAY_ID = "dummyDisplayId"

            /**
             * Today's dummy starts at the next full hour, other days' at 9:00.
             */
            fun getDummyEventViewState(
                localDate: LocalDate
            ): Dummy {
                return Dummy(
                    startLocalDateTime = if (localDate == LocalDate.now()) {
                        // Rounds up to the next full hour: 14:20 gives 15:00, and 14:00 also gives
                        // 15:00. From 23:00 on it stays at the end of today.
                        localDate.atTime(LocalTime.now().let { now ->
                            if (now.hour == 23) LocalTime.MAX
                            else now.plusHours(1).truncatedTo(ChronoUnit.HOURS)
                        })
                    } else {
                        localDate.atTime(9, 0)
                    }
                )
            }
        }
    }

    object LoadingTopIndicator: AgendaCalendarEventViewState() {
        /**
         * MIN here and MAX below put these indicators at the two ends of any ordering by start
         * time.
         */
        override val startLocalDateTime = LocalDateTime.MIN
        override val displayId: String = "LoadingTopIndicator"
    }

    object LoadingBottomIndicator: AgendaCalendarEventViewState() {
        override val startLocalDateTime = LocalDateTime.MAX
        override val displayId: String = "LoadingBottomIndicator"
    }

    data class WeekBar(
        override val startLocalDateTime: LocalDateTime,
        val weekRangeString: String = DateTimeUtilities.getWeekRangeString(startLocalDateTime)
    ): AgendaCalendarEventViewState() {
        /**
         * Appending the start date-time gives each bar a distinct id per start.
         */
        override val displayId: String = WEEK_BAR_DISPLAY_ID + startLocalDateTime
        companion object {
            private const val WEEK_BAR_DISPLAY_ID = "WeekBarDisplayId"
        }
    }

    data class MonthBar(
        override val startLocalDateTime: LocalDateTime
    ): AgendaCalendarEventViewState() {
        override val displayId: String = MONTH_BAR_DISPLAY_ID + startLocalDateTime
        companion object {
            private const val MONTH_BAR_DISPLAY_ID = "MonthBarDisplayId"
        }
    }

    interface EventAttribute {
        var isFirstEventOfDay: Boolean
        var isFirstEventOfWeek: Boolean
        var isFirstEventOfMonth: Boolean
    }
}
