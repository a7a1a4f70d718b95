/*
 * Maps one cursor row to a CalendarEvent by delegating to the shared
 * CalendarEventUtils.convertCursorToEvent conversion.
 */
package com.zalvono.dsmail.providers.calendar

import android.database.Cursor
import com.zalvono.dsmail.model.calendar.data.CalendarEvent

/**
 * Event whitelist converter.
 */
internal object WhitelistEventConverter : (Cursor) -> CalendarEvent {
    override fun invoke(cursor: Cursor): CalendarEvent {
        return CalendarEventUtils.convertCursorToEvent(cursor)
    }
}
