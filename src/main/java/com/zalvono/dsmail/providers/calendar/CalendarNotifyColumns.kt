/*
 * Names the columns of calendar notification rows and builds the content URIs that address them
 * under one provider authority. CONTENT_URI covers the whole calendar_notifies collection, while
 * the two functions add a path segment that narrows it to all-day rows or to one event occurrence.
 */
package com.zalvono.dsmail.providers.calendar

import android.net.Uri

import com.zalvono.dsmail.model.calendar.data.IfCalendarEventIdInfo

import java.util.Locale

object CalendarNotifyColumns {
    const val NOTIFY_TYPE = "notify_type"
    const val NOTIFY_EPOCH_MILLISECOND = "notify_timestamp"
    const val EVENT_ID = "evt_id"
    const val RECURRENCE_ID = "recurrence_id"
    const val EVENT_IDENTIFY_KEY = "event_identify_key"
    const val EVENT_EPOCH_SECOND_START = "event_epoch_start"
    const val EVENT_EPOCH_SECOND_END = "event_epoch_end"
    const val EVENT_SUMMARY = "event_summary"
    const val EVENT_LOCATION = "event_location"
    const val TIMEZONE = "timezone"
    const val IS_ALL_DAY = "is_all_day"

    const val AUTHORITY = "com.zalvono.dsmail.message"

    val CONTENT_URI: Uri =
        Uri.parse(String.format(Locale.ENGLISH, "content://%s/%s", AUTHORITY, "calendar_notifies"))

    fun getContentUriForAllDay(): Uri {
        val dirType = "all_day"

        val uri = String.format(Locale.ENGLISH, "content://%s/%s/%s", AUTHORITY, "calendar_notifies", dirType)
        return Uri.parse(uri)
    }

    fun getContentUriByEvent(eventIdInfo: IfCalendarEventIdInfo): Uri {
        val dirType = "by_id"

        // Locale.ENGLISH keeps the %d id in ASCII digits under any device locale; id 42 yields the
        // path calendar_notifies/by_id/42/ followed by recurrenceIdForUri.
        val uri = String.format(
            Locale.ENGLISH, "content://%s/%s/%s/%d/%s",
            AUTHORITY, "calendar_notifies", dirType, eventIdInfo.id, eventIdInfo.recurrenceIdForUri
        )
        return Uri.parse(uri)
    }
}
