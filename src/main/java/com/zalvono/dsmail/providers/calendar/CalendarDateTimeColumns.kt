/*
 * Names the columns of the calendar date-time table and builds its URIs: one for the table, one
 * selecting a row by identify key, and one by event id plus recurrence id.
 */
package com.zalvono.dsmail.providers.calendar

import android.net.Uri

import com.zalvono.dsmail.model.calendar.data.IfCalendarEventIdInfo

import java.util.Locale

object CalendarDateTimeColumns {
    const val AUTHORITY = "com.zalvono.dsmail.message"

    val CONTENT_URI: Uri = Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s", *arrayOf<Any>(AUTHORITY, "calendar_date_times")))

    const val IDENTIFY_KEY = "identify_key"
    const val EVENT_ID = "evt_id"
    const val RECURRENCE_ID = "recurrence_id"
    const val EPOCH_SECOND_START = "epoch_start"
    const val EPOCH_SECOND_END = "epoch_end"
    const val REPEAT_INDEX = "repeat_index"

    /**
     * The key goes into the path as given, with no encoding step.
     */
    fun getContentUri(identifyKey: String): Uri {
        val uriStr = String.format(Locale.ENGLISH, "content://%s/%s/%s/%s", AUTHORITY, "calendar_date_time", "by_identify_key", identifyKey)
        return Uri.parse(uriStr)
    }

    fun getContentUriForFirst(idInfo: IfCalendarEventIdInfo): Uri {
        val uriStr = String.format(Locale.ENGLISH, "content://%s/%s/%s/%d/%s", AUTHORITY, "calendar_date_time", "by_id", idInfo.id, idInfo.recurrenceIdForUri)
        return Uri.parse(uriStr)
    }
}
