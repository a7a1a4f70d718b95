package com.zalvono.dsmail.providers.calendar

import android.database.Cursor
import com.zalvono.dsmail.model.calendar.notify.CalendarAlarmSource

/**
 * Converts a cursor row of an event into a [CalendarAlarmSource].
 */
internal object AlarmSourceByEventConverter : (Cursor) -> CalendarAlarmSource {
    override fun invoke(cursor: Cursor): CalendarAlarmSource {
        // Uses the same conversion as AllDayAlarmSourceConverter; the two differ only by type.
        return CalendarEventUtils.convertCursorToAlarmSource(cursor)
    }
}
