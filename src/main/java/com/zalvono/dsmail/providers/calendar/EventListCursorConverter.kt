/*
 * Maps one cursor row to a CalendarEvent by delegating to the shared
 * CalendarEventUtils.convertCursorToEvent conversion.
 */
package com.zalvono.dsmail.providers.calendar

import android.database.Cursor
import com.zalvono.dsmail.model.calendar.data.CalendarEvent

/**
 * Converter for event list.
 */
internal object EventListCursorConverter : (Cursor) -> CalendarEvent {
    override fun invoke(it: Cursor): CalendarEvent {
        return CalendarEventUtils.convertCursorToEvent(it)
    }
}
