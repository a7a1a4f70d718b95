/*
 * Turns the cursor's current row into a CalendarEvent through
 * CalendarEventUtils.convertCursorToEvent.
 */
package com.zalvono.dsmail.providers.calendar

import android.database.Cursor

import com.zalvono.dsmail.model.calendar.data.CalendarEvent

internal val SameIcalUidEventMapper: (Cursor) -> CalendarEvent = { cursor ->
    CalendarEventUtils.convertCursorToEvent(cursor)
}
