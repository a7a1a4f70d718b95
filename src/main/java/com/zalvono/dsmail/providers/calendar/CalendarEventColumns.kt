/*
 * Builds the column names and content URIs for calendar event data under one provider authority.
 * Every URI is formatted with Locale.ENGLISH so that numeric keys keep ASCII digits whatever the
 * device locale. Each path starts with a fixed resource segment, then selector segments such as
 * by_id or by_limit, then the key values in a set order.
 */
package com.zalvono.dsmail.providers.calendar

import android.net.Uri
import com.zalvono.dsmail.model.calendar.data.IfCalendarEventIdInfo
import java.util.Locale

object CalendarEventColumns {

    /**
     * This authority is the host of every URI built below, so any change must match the provider
     * that serves these paths.
     */
    const val AUTHORITY = "com.zalvono.dsmail.message"

    const val ID = "id"
    const val ICAL_UID = "ical_uid"
    const val SUMMARY = "summary"
    const val LOCATION = "location"
    const val DESCRIPTION = "description"
    const val TIMEZONE = "timezone"
    const val IS_ALL_DAY = "is_all_day"
    const val EXACT_EPOCH_SECOND_START = "exact_epoch_start"
    const val EXACT_EPOCH_SECOND_END = "exact_epoch_end"
    const val MAIN_EPOCH_SECOND_START = "main_epoch_start"
    const val MAIN_EPOCH_SECOND_END = "main_epoch_end"
    const val RECURRENCE_ID = "recurrence_id"
    const val REPEAT_INDEX = "repeat_index"
    const val REPEAT_SETTING = "repeat_setting"
    const val IS_REPEAT_EVENT = "is_repeat_event"
    const val IS_VISIBLE = "is_visible"
    const val IDENTIFY_KEY = "identify_key"
    const val PARTICIPANTS = "participants"
    const val DAV_ETAG = "dav_etag"
    const val NOTIFY_SETTING = "notify_setting"
    const val ORIGINAL_CAL_ID = "original_cal_id"
    const val COLOR = "color"
    const val OWNER_NAME = "owner_name"
    const val INVITE_STATUS = "invite_status"
    const val FROM_SYNO_APP_URL = "from_syno_app_url"
    const val ATTACHMENTS = "attachments"

    /**
     * Kept as a constant so existing references still compile, but the deprecation marks it as
     * unused.
     */
    @Deprecated("this column is not used anymore")
    const val EVENT_ICAL = "evt_ical"

    val CONTENT_URI: Uri = Uri.parse(
        String.format(
            Locale.ENGLISH, "content://%s/%s",
            AUTHORITY, "calendar_events"
        )
    )

    /**
     * Uses the singular calendar_event segment, unlike CONTENT_URI. The %d needs idInfo.id to be
     * an integer type, or format throws at runtime. For example, id 42 gives
     * .../calendar_event/by_id/42/ followed by recurrenceIdForUri.
     */
    fun getContentUri(idInfo: IfCalendarEventIdInfo): Uri {
        return Uri.parse(
            String.format(
                Locale.ENGLISH, "content://%s/%s/%s/%d/%s",
                AUTHORITY, "calendar_event", "by_id",
                idInfo.id,
                idInfo.recurrenceIdForUri
            )
        )
    }

    /**
     * An empty recurrenceId becomes the recurrence_id_empty placeholder, so the path always keeps
     * its last segment and never ends with an empty one.
     */
    fun getContentUriForInvite(icalUid: String, recurrenceId: String): Uri {
        return Uri.parse(
            String.format(
                Locale.ENGLISH, "content://%s/%s/%s/%s/%s",
                AUTHORITY, "calendar_invite_event", "by_ical_uid",
                icalUid,
                recurrenceId.ifEmpty { "recurrence_id_empty" },
            )
        )
    }

    /**
     * Holds a half-open range, as the parameter names show. For example, 1000 and 2000 give
     * .../convert_exact_date_time/by_time/1000/2000, covering starts from 1000 up to but not
     * including 2000.
     */
    fun getContentUriConvertExactDateTimeByTime(minInclusiveEpochSecond: Long, maxExclusiveEpochSecond: Long): Uri {
        return Uri.parse(
            String.format(
                Locale.ENGLISH, "content://%s/%s/%s/%s/%d/%d",
                AUTHORITY, "calendar_events", "convert_exact_date_time",
                "by_time",
                minInclusiveEpochSecond,
                maxExclusiveEpochSecond
            )
        )
    }

    fun getContentUriConvertExactDateTime(idInfo: IfCalendarEventIdInfo): Uri {
        return Uri.parse(
            String.format(
                Locale.ENGLISH, "content://%s/%s/%s/%s/%d/%s",
                AUTHORITY, "calendar_events", "convert_exact_date_time",
                "by_id",
                idInfo.id,
                idInfo.recurrenceIdForUri
            )
        )
    }

    /**
     * Mirrors the After variant but with the by_max_time selector. For example, 5000 and limit 10
     * give .../by_max_time/5000/by_limit/10.
     */
    fun getContentUriConvertExactDateTimeForBefore(
        maxInclusiveStartEpochSecond: Long,
        limit: Int
    ): Uri {
        return Uri.parse(
            String.format(
                Locale.ENGLISH, "content://%s/%s/%s/%s/%d/%s/%d",
                AUTHORITY, "calendar_events", "convert_exact_date_time",
                "by_max_time",
                maxInclusiveStartEpochSecond,
                "by_limit",
                limit
            )
        )
    }

    /**
     * The minimum start is inclusive, and the limit follows its own by_limit selector segment.
     */
    fun getContentUriConvertExactDateTimeForAfter(
        minInclusiveStartEpochSecond: Long,
        limit: Int
    ): Uri {
        return Uri.parse(
            String.format(
                Locale.ENGLISH, "content://%s/%s/%s/%s/%d/%s/%d",
                AUTHORITY, "calendar_events", "convert_exact_date_time",
                "by_min_time",
                minInclusiveStartEpochSecond,
                "by_limit",
                limit
            )
        )
    }

    fun getContentUriForLocalEventId(): Uri {
        return Uri.parse(
            String.format(
                Locale.ENGLISH, "content://%s/%s",
                AUTHORITY, "calendar_local_event_id"
            )
        )
    }

    /**
     * Takes no parameters, so every call yields the same fixed path.
     */
    fun getContentUriForClearEventWithoutDateTimeItem(): Uri {
        return Uri.parse(
            String.format(
                Locale.ENGLISH, "content://%s/%s",
                AUTHORITY, "clear_calendar_event_without_date_time_item"
            )
        )
    }

    /**
     * The limit is the only key. For example, 20 gives .../convert_auto_fill_info/by_limit/20.
     */
    fun getContentUriConvertAutoFillPairByLimit(limit: Int): Uri {
        return Uri.parse(
            String.format(
                Locale.ENGLISH, "content://%s/%s/%s/%s/%d",
                AUTHORITY, "calendar_events", "convert_auto_fill_info",
                "by_limit",
                limit
            )
        )
    }
}
