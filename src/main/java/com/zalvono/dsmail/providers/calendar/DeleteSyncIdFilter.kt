/*
 * Matches an event only when its id and recurrence id appear together as one pair in
 * deleteSyncIds.
 */
package com.zalvono.dsmail.providers.calendar

import com.zalvono.dsmail.model.calendar.data.CalendarEvent

internal class DeleteSyncIdFilter(
    private val deleteSyncIds: List<Pair<Long, String>>
) : Function1<CalendarEvent, Boolean> {

    override fun invoke(event: CalendarEvent): Boolean {
        return deleteSyncIds.contains(Pair(event.id, event.recurrenceId))
    }
}
