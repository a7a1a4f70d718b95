package com.zalvono.dsmail.providers.calendar

import com.zalvono.dsmail.model.calendar.data.CalendarEvent

/**
 * Compares two events by theirs start dateTime in descending order.
 */
class StartDateTimeDescendingComparator : Comparator<CalendarEvent> {
    override fun compare(first: CalendarEvent, second: CalendarEvent): Int {
        // The arguments are swapped to reverse the order, so a null start sorts last.
        return compareValues(
            a = second.startDateTimeWithCurrentZone,
            b = first.startDateTimeWithCurrentZone,
        )
    }
}
