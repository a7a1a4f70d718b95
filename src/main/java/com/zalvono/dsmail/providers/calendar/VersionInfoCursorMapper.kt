/*
 * Groups cursor rows into the shared map, keeping one VersionInfo per event id.
 */
package com.zalvono.dsmail.providers.calendar

import android.database.Cursor

import com.zalvono.dsmail.providers.calendar.CalendarEventUtils.VersionInfo

internal class VersionInfoCursorMapper(
    private val map: HashMap<Long, VersionInfo>
) : Function1<Cursor, Boolean> {

    override fun invoke(cursor: Cursor): Boolean {
        val idIndex = cursor.getColumnIndex("id")
        val rIdIndex = cursor.getColumnIndex("recurrence_id")
        val etagIndex = cursor.getColumnIndex("dav_etag")
        val isRepeatEventIndex = cursor.getColumnIndex("is_repeat_event")

        val id = cursor.getLong(idIndex)
        val rId = cursor.getString(rIdIndex)
        val etag = cursor.getString(etagIndex)
        val isRepeatEvent = cursor.getInt(isRepeatEventIndex) > 0

        // Only the first row seen for an id sets the etag and repeat flag; rows (5, "") with
        // is_repeat_event 0, then (5, "r1"), keep the flag false and just add both recurrence ids.
        var ver = map[id]
        if (ver == null) {
            ver = VersionInfo(etag!!, isRepeatEvent || rId!!.isNotEmpty())
            map[id] = ver
        }
        return ver.recurrenceIds.add(rId!!)
    }
}
