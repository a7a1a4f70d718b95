package com.zalvono.dsmail.providers.calendar

import android.database.Cursor
import com.zalvono.dsmail.model.calendar.notify.CalendarAlarmSource

/**
 * Converts a cursor row of an all day event into a [CalendarAlarmSource].
 */
internal object AllDayAlarmSourceConverter : (Cursor) -> CalendarAlarmSource {
    override fun invoke(cursor: Cursor): CalendarAlarmSource {
        // Uses the same conversion as AlarmSourceByEventConverter; the two differ only by type.
        return CalendarEventUtils.convertCursorToAlarmSource(cursor)
    }
}
