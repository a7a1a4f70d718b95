package com.zalvono.dsmail.providers.calendar

import com.zalvono.dsmail.model.calendar.data.CalendarEvent

/**
 * Uses the given comparator and breaks ties by event id in descending order.
 */
class IdDescendingTieBreakerAlt(
    private val comparator: Comparator<CalendarEvent>,
) : Comparator<CalendarEvent> {
    override fun compare(first: CalendarEvent, second: CalendarEvent): Int {
        val result = comparator.compare(first, second)
        return when (result) {
            // Equal starts fall back to id, larger first, so equal starts still sort in a fixed
            // order.
            0 -> compareValues(second.id, first.id)
            else -> result
        }
    }
}
