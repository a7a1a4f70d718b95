/*
 * Orders events ascending by start time in the current zone, and can serve as
 * IdDescendingTieBreaker's base comparator.
 */
package com.zalvono.dsmail.providers.calendar

import com.zalvono.dsmail.model.calendar.data.CalendarEvent

/**
 * Compares two events by theirs start dateTime.
 */
class StartDateTimeComparator : Comparator<CalendarEvent> {
    override fun compare(first: CalendarEvent, second: CalendarEvent): Int {
        // For example, a 09:00 start against a 10:00 start gives a negative result.
        return compareValues(
            a = first.startDateTimeWithCurrentZone,
            b = second.startDateTimeWithCurrentZone,
        )
    }
}
