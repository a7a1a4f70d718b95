/*
 * Builds and runs the SQLite statements behind a calendar content provider with four tables:
 * calendars, events, one date-time row per occurrence, and reminders. These tables are chained by
 * foreign keys that cascade deletes and key updates. Public methods take an SQLiteOpenHelper and
 * usually a Uri, read ids from fixed path positions, and pass the table, condition and arguments
 * to SqlUtil to execute. The exact-date-time queries join a filtered date-time subquery to events
 * on (evt_id, recurrence_id) and alias the date-time columns so they appear beside event columns.
 * URI parsing turns the RECURRENCE_ID_EMPTY token into the empty string stored in recurrence_id.
 */
package com.zalvono.dsmail.providers.calendar

import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri

import com.zalvono.dsmail.providers.common.ProviderMatcher
import com.zalvono.dsmail.providers.common.SqlUtil

import kotlin.collections.joinToString
import kotlin.jvm.JvmStatic

object CalendarSqlUtil {
    const val TABLE_NAME_CALENDAR = "calendar"
    const val TABLE_NAME_CALENDAR_EVENT = "calendar_event"
    const val TABLE_NAME_CALENDAR_DATE_TIME = "calendar_date_time"
    const val TABLE_NAME_CALENDAR_NOTIFY = "calendar_notify"
    /**
     * Path segment value that the URI parsers here turn into the empty string held in
     * recurrence_id, a NOT NULL column that is part of the event key.
     */
    const val RECURRENCE_ID_EMPTY = "recurrence_id_empty"

    /**
     * original_cal_id is the key the event table points at; ON CONFLICT REPLACE makes an insert
     * with an existing original_cal_id replace the old row instead of failing.
     */
    const val CREATE_TABLE_CALENDAR = "CREATE TABLE IF NOT EXISTS $TABLE_NAME_CALENDAR(" +
        "original_cal_id text NOT NULL, " +
        "cal_id text NOT NULL, " +
        "display_name text NOT NULL, " +
        "color text NOT NULL, " +
        "privilege text NOT NULL, " +
        "is_notify_enabled boolean NOT NULL, " +
        "is_hidden_in_list boolean NOT NULL, " +
        "is_hidden_in_cal boolean NOT NULL, " +
        "is_default boolean NOT NULL, " +
        "PRIMARY KEY (original_cal_id) ON CONFLICT REPLACE" +
        ")"
    /**
     * Rows are keyed by (id, recurrence_id), so one id can have several rows that differ only in
     * recurrence_id. The cascade to calendar takes effect only when the SQLite connection has
     * foreign keys enabled.
     */
    const val CREATE_TABLE_CALENDAR_EVENT = "CREATE TABLE IF NOT EXISTS $TABLE_NAME_CALENDAR_EVENT(" +
        "id integer NOT NULL, " +
        "recurrence_id text NOT NULL, " +
        "ical_uid text NOT NULL, " +
        "original_cal_id text NOT NULL, " +
        "dav_etag text NOT NULL, " +
        "summary text NOT NULL, " +
        "is_repeat_event boolean NOT NULL, " +
        "repeat_setting text NOT NULL, " +
        "color text NOT NULL, " +
        "description text NOT NULL, " +
        "participants text NOT NULL, " +
        "location text NOT NULL, " +
        "attachments text NOT NULL, " +
        "is_visible boolean NOT NULL, " +
        "from_syno_app_url text NOT NULL, " +
        "invite_status text NOT NULL, " +
        "owner_name text NOT NULL, " +
        "main_epoch_start integer NOT NULL, " +
        "main_epoch_end integer NOT NULL, " +
        "is_all_day boolean NOT NULL, " +
        "timezone text NOT NULL, " +
        "notify_setting text NOT NULL, " +
        "evt_ical text NOT NULL, " +
        "FOREIGN KEY(original_cal_id)REFERENCES $TABLE_NAME_CALENDAR(original_cal_id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, " +
        "PRIMARY KEY (id,recurrence_id) ON CONFLICT REPLACE" +
        ")"
    /**
     * One row per occurrence, keyed by identify_key; (evt_id, recurrence_id) must match an event
     * row, and deleting that event cascades to its occurrences.
     */
    const val CREATE_TABLE_CALENDAR_DATE_TIME = "CREATE TABLE IF NOT EXISTS $TABLE_NAME_CALENDAR_DATE_TIME(" +
        "identify_key text NOT NULL, " +
        "evt_id integer NOT NULL, " +
        "recurrence_id text NOT NULL, " +
        "epoch_start integer NOT NULL, " +
        "epoch_end integer NOT NULL, " +
        "repeat_index integer NOT NULL, " +
        "FOREIGN KEY(evt_id,recurrence_id)REFERENCES $TABLE_NAME_CALENDAR_EVENT(id,recurrence_id) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, " +
        "PRIMARY KEY (identify_key) ON CONFLICT REPLACE" +
        ")"
    /**
     * The three-column key stores a given timestamp and type once per occurrence, and a repeated
     * insert replaces it. Rows follow the date-time row named by event_identify_key through the
     * cascade.
     */
    const val CREATE_TABLE_CALENDAR_NOTIFY = "CREATE TABLE IF NOT EXISTS $TABLE_NAME_CALENDAR_NOTIFY(" +
        "event_identify_key text NOT NULL, " +
        "notify_timestamp integer NOT NULL, " +
        "notify_type text NOT NULL, " +
        "FOREIGN KEY(event_identify_key)REFERENCES $TABLE_NAME_CALENDAR_DATE_TIME(identify_key) ON DELETE CASCADE ON UPDATE CASCADE NOT DEFERRABLE, " +
        "PRIMARY KEY (event_identify_key,notify_timestamp,notify_type) ON CONFLICT REPLACE" +
        ")"

    /**
     *
     * Calendar
     *
     */

    @JvmStatic
    fun queryCalendars(dbOpenHelper: SQLiteOpenHelper, projection: Array<String?>?): Cursor {
        return SqlUtil.dbQuery(dbOpenHelper, TABLE_NAME_CALENDAR, projection)
    }

    /**
     *
     * Event
     *
     */

    @JvmStatic
    fun queryEvent(dbOpenHelper: SQLiteOpenHelper, uri: Uri, projection: Array<String?>?): Cursor {
        // Matches at most one event row, since id and recurrence_id together form the event
        // primary key.
        val (andSignAndId, recurId) = parseSingleEventUri(uri)
        return SqlUtil.dbQuery(dbOpenHelper, TABLE_NAME_CALENDAR_EVENT, projection, "id=? AND recurrence_id=?", arrayOf(andSignAndId, recurId))
    }

    @JvmStatic
    fun queryInviteEvent(
        dbOpenHelper: SQLiteOpenHelper,
        uri: Uri,
        projection: Array<String?>?
    ): Cursor {
        // Looks the event up by ical_uid instead of local id. Several rows can share a UID and
        // recurrence id, so the "invite_status DESC" sort with "1" as the last argument puts the
        // highest invite_status first.
        val (invitedIcalUid, recurId) = parseSingleInvitedEventUri(uri)
        return SqlUtil.dbQuery(dbOpenHelper, TABLE_NAME_CALENDAR_EVENT, projection, "ical_uid=? AND recurrence_id=?",
            arrayOf(invitedIcalUid, recurId), "invite_status DESC", "1")
    }

    @JvmStatic
    fun queryEvents(
        dbOpenHelper: SQLiteOpenHelper,
        projection: Array<String?>?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Cursor {
        return SqlUtil.dbQuery(dbOpenHelper, TABLE_NAME_CALENDAR_EVENT, projection, selection, selectionArgs)
    }

    /**
     *
     * Event Date Time
     *
     */

    @JvmStatic
    fun queryEventDateTime(
        dbOpenHelper: SQLiteOpenHelper, uri: Uri,
        projection: Array<String?>?
    ): Cursor {
        // Parsing the identify_key out of the URI and running the lookup are both done by
        // SqlUtil.getCursorBySingleColumn.
        return SqlUtil.getCursorBySingleColumn(dbOpenHelper, TABLE_NAME_CALENDAR_DATE_TIME, 3, "identify_key", uri, projection)
    }

    @JvmStatic
    fun queryFirstEventDateTimeById(dbOpenHelper: SQLiteOpenHelper, uri: Uri, projection: Array<String?>?): Cursor {
        // Uses the same four-segment event URI as queryEvent. It then sorts that event's
        // occurrences by epoch_start ascending with "1" as the final argument, so the first row is
        // the earliest occurrence.
        val eventUri = parseSingleEventUri(uri)
        val evtId = eventUri.first
        val recurId = eventUri.second
        return SqlUtil.dbQuery(dbOpenHelper, TABLE_NAME_CALENDAR_DATE_TIME, projection, "evt_id=? AND recurrence_id=?",
            arrayOf(evtId, recurId), "epoch_start ASC", "1")
    }

    @JvmStatic
    fun queryEventDateTimes(
        dbOpenHelper: SQLiteOpenHelper,
        projection: Array<String?>?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Cursor {
        return SqlUtil.dbQuery(dbOpenHelper, TABLE_NAME_CALENDAR_DATE_TIME, projection, selection, selectionArgs)
    }

    /**
     *
     * Exact Date Time
     *
     */

    @JvmStatic
    fun queryExactDateTimeEventsForBefore(
        dbOpenHelper: SQLiteOpenHelper,
        uri: Uri,
        projection: Array<String?>?,
        extraSelection: String?,
        extraSelectionArgs: Array<String?>?
    ): Cursor {
        // Expected layout has six segments: segment 3 holds the epoch bound and segment 5 the row
        // count.
        val segments = uri.pathSegments
        if (segments == null || segments.size != 6) {
            throw IllegalArgumentException("Unknown path: " + uri.path)
        }
        // parseLongSegment rejects non-numeric text, so the bound and count enter the SQL string
        // only as the text of a parsed Long.
        val matchedId = parseLongSegment(uri, segments[3])
        val size = parseLongSegment(uri, segments[5])
        // Aliasing the subquery with the table's own name lets the join, ordering and projection
        // keep their calendar_date_time-qualified column names. Example: with a bound of 1000,
        // only occurrences starting at or before 1000 remain.
        val filteredDateTimeTable = "(SELECT * FROM $TABLE_NAME_CALENDAR_DATE_TIME WHERE epoch_start <= $matchedId) AS $TABLE_NAME_CALENDAR_DATE_TIME"
        val dateTimeTable = getEventAndDateTimeJoinedTableString(filteredDateTimeTable)
        // Only events whose calendar is shown both in the list and in the calendar pass.
        // extraSelection is ANDed on, and its ? placeholders take extraSelectionArgs, the only
        // arguments bound.
        var selectionString = getEventInSelectedAndVisibleCalendarCondition()
        extraSelection?.run {
            selectionString = "$selectionString AND $this"
        }
        val projectionString = getProjectionForExactDateTimeEvent(projection)
        // Latest start first, so LIMIT keeps the occurrences nearest the bound going backwards;
        // equal start times fall back to event id descending.
        val query = "SELECT $projectionString FROM $dateTimeTable WHERE $selectionString ORDER BY " +
            "$TABLE_NAME_CALENDAR_DATE_TIME.epoch_start DESC, " +
            "$TABLE_NAME_CALENDAR_EVENT.id DESC LIMIT $size"
        return SqlUtil.dbRawQuery(dbOpenHelper, query, extraSelectionArgs)
    }

    @JvmStatic
    fun queryExactDateTimeEventsForAfter(
        dbOpenHelper: SQLiteOpenHelper,
        uri: Uri, projection: Array<String?>?,
        extraSelection: String?,
        extraSelectionArgs: Array<String?>?
    ): Cursor {
        val segments = uri.pathSegments
        if (segments == null || segments.size != 6) {
            throw IllegalArgumentException("Unknown path: " + uri.path)
        }
        val matchedId = parseLongSegment(uri, segments[3])
        val size = parseLongSegment(uri, segments[5])
        // Mirror of the before query: it keeps occurrences starting at or after the bound. For
        // example, a bound of 1000 keeps a start of 1000 and drops 999.
        val filteredDateTimeTable = "(SELECT * FROM $TABLE_NAME_CALENDAR_DATE_TIME WHERE epoch_start >= $matchedId) AS $TABLE_NAME_CALENDAR_DATE_TIME"
        val dateTimeTable = getEventAndDateTimeJoinedTableString(filteredDateTimeTable)
        var selectionString = getEventInSelectedAndVisibleCalendarCondition()
        extraSelection?.run {
            selectionString = "$selectionString AND $this"
        }
        val projectionString = getProjectionForExactDateTimeEvent(projection)
        // Ascending start order makes LIMIT keep the occurrences nearest the bound going forward;
        // ties still sort by event id descending.
        val query = "SELECT $projectionString FROM $dateTimeTable WHERE $selectionString ORDER BY " +
            "$TABLE_NAME_CALENDAR_DATE_TIME.epoch_start ASC, " +
            "$TABLE_NAME_CALENDAR_EVENT.id DESC LIMIT $size"
        return SqlUtil.dbRawQuery(dbOpenHelper, query, extraSelectionArgs)
    }

    @JvmStatic
    fun queryAutoFillPairByLimit(dbOpenHelper: SQLiteOpenHelper, uri: Uri): Cursor {
        val projectionForAutoFill = arrayOf("summary", "original_cal_id")
        // The row limit comes from ProviderMatcher.parseSingleValue at position 4. It is turned to
        // text and parsed again as a Long, so only a number reaches the LIMIT clause.
        val matchedId = parseLongSegment(uri, ProviderMatcher.parseSingleValue(uri, 4).toString())
        // The subquery keeps only calendars not hidden in the list and exposes just
        // original_cal_id. The join therefore drops events of hidden calendars without adding
        // other calendar columns.
        val filteredEventTable = "(SELECT original_cal_id FROM $TABLE_NAME_CALENDAR WHERE is_hidden_in_list = 0) AS $TABLE_NAME_CALENDAR " +
            "JOIN $TABLE_NAME_CALENDAR_EVENT ON $TABLE_NAME_CALENDAR.original_cal_id = $TABLE_NAME_CALENDAR_EVENT.original_cal_id"
        // Columns are qualified with the event table because original_cal_id exists on both sides
        // of the join. The result is "calendar_event.summary AS summary,
        // calendar_event.original_cal_id AS original_cal_id".
        val projectionString = projectionForAutoFill.joinToString(transform = { "$TABLE_NAME_CALENDAR_EVENT.$it AS $it" })
        // The bare id resolves to the event table, the only joined source that has it. Highest ids
        // come first, so a limit of 20 returns the 20 highest-id events.
        val query = "SELECT $projectionString FROM $filteredEventTable ORDER BY " +
            "id DESC LIMIT $matchedId"
        return SqlUtil.dbRawQuery(dbOpenHelper, query, emptyArray())
    }

    @JvmStatic
    fun queryExactDateTimeEventsByTime(
        dbOpenHelper: SQLiteOpenHelper,
        uri: Uri,
        projection: Array<String?>?,
        extraSelection: String?,
        extraSelectionArgs: Array<String?>?
    ): Cursor {
        val segments = uri.pathSegments
        if (segments == null || segments.size != 5) {
            throw IllegalArgumentException("Unknown path: " + uri.path)
        }
        val epochFrom = parseLongSegment(uri, segments[3])
        val epochTo = parseLongSegment(uri, segments[4])
        // Overlap test: an occurrence is kept if it ends at or after epochFrom and starts before
        // epochTo. With 100 and 200, 50–100 and 150–300 are kept, and 200–250 is dropped.
        val filteredDateTimeTable = "(SELECT * FROM $TABLE_NAME_CALENDAR_DATE_TIME " +
            "WHERE epoch_end >= $epochFrom AND epoch_start < $epochTo) AS $TABLE_NAME_CALENDAR_DATE_TIME"
        val dateTimeTable = getEventAndDateTimeJoinedTableString(filteredDateTimeTable)
        val projectionString = getProjectionForExactDateTimeEvent(projection)
        // Unlike the before and after queries, no calendar-visibility condition is added here; the
        // WHERE clause exists only when extraSelection is given.
        var query = "SELECT $projectionString FROM $dateTimeTable"
        extraSelection?.run {
            query += " WHERE $this"
        }
        return SqlUtil.dbRawQuery(dbOpenHelper, query, extraSelectionArgs)
    }

    @JvmStatic
    fun queryExactDateTimeEventsByEvent(
        dbOpenHelper: SQLiteOpenHelper,
        uri: Uri,
        projection: Array<String?>?
    ): Cursor {
        val segments = uri.pathSegments
        if (segments == null || segments.size != 5) {
            throw IllegalArgumentException("Unknown path: " + uri.path)
        }
        val evtId = segments[3]
        val recurId = segments[4]
        // Event id and recurrence id are taken as raw text and bound as ? arguments rather than
        // put into the SQL string. RECURRENCE_ID_EMPTY is mapped to the empty string.
        val args = arrayOf(evtId, if (recurId == RECURRENCE_ID_EMPTY) "" else recurId)
        val filteredDateTimeTable = "(SELECT * FROM $TABLE_NAME_CALENDAR_DATE_TIME " +
            "WHERE evt_id =? AND recurrence_id =?) AS $TABLE_NAME_CALENDAR_DATE_TIME"
        val dateTimeTable = getEventAndDateTimeJoinedTableString(filteredDateTimeTable)
        val projectionString = getProjectionForExactDateTimeEvent(projection)
        val query = "SELECT $projectionString FROM $dateTimeTable"
        return SqlUtil.dbRawQuery(dbOpenHelper, query, args)
    }

    /**
     * Joins each occurrence to its event on both key columns. Matching on evt_id alone would pair
     * an occurrence with every recurrence_id row of the same event id.
     */
    private fun getEventAndDateTimeJoinedTableString(filteredDateTimeTable: String): String {
        return "$filteredDateTimeTable JOIN $TABLE_NAME_CALENDAR_EVENT ON " +
            "$TABLE_NAME_CALENDAR_DATE_TIME.evt_id = $TABLE_NAME_CALENDAR_EVENT.id AND " +
            "$TABLE_NAME_CALENDAR_DATE_TIME.recurrence_id = $TABLE_NAME_CALENDAR_EVENT.recurrence_id"
    }

    /**
     * Correlated check against the outer calendar_event row, so it works only in queries where
     * calendar_event is in the FROM clause, as in the joined tables built above.
     */
    private fun getEventInSelectedAndVisibleCalendarCondition(): String {
        return "EXISTS (" +
            "SELECT 1 FROM $TABLE_NAME_CALENDAR WHERE " +
            "$TABLE_NAME_CALENDAR.original_cal_id = $TABLE_NAME_CALENDAR_EVENT.original_cal_id " +
            "AND is_hidden_in_list = 0 " +
            "AND is_hidden_in_cal = 0)"
    }

    /**
     *
     * Notify
     *
     */

    @JvmStatic
    fun queryNotifies(dbOpenHelper: SQLiteOpenHelper): Cursor {
        // Each column is qualified and aliased so the result has one plain name per value across
        // the three joined tables. The epoch, summary and location columns get event_ prefixes.
        val projectionForNotify = arrayOf(
            " $TABLE_NAME_CALENDAR_DATE_TIME.evt_id AS evt_id",
            " $TABLE_NAME_CALENDAR_DATE_TIME.recurrence_id AS recurrence_id",
            " $TABLE_NAME_CALENDAR_DATE_TIME.epoch_start AS event_epoch_start",
            " $TABLE_NAME_CALENDAR_DATE_TIME.epoch_end AS event_epoch_end",
            " $TABLE_NAME_CALENDAR_EVENT.is_all_day AS is_all_day",
            " $TABLE_NAME_CALENDAR_EVENT.timezone AS timezone",
            " $TABLE_NAME_CALENDAR_EVENT.summary AS event_summary",
            " $TABLE_NAME_CALENDAR_EVENT.location AS event_location",
            " $TABLE_NAME_CALENDAR_NOTIFY.notify_timestamp AS notify_timestamp")
        // Walks from reminder to occurrence to event and keeps only events in calendars with
        // is_notify_enabled = 1. It returns at most 60 reminders, soonest notify_timestamp first.
        // Joining the one-element list with a space yields the query text unchanged.
        val query = listOf("SELECT ${projectionForNotify.joinToString()} FROM " +
            "$TABLE_NAME_CALENDAR_NOTIFY " +
            "JOIN $TABLE_NAME_CALENDAR_DATE_TIME " +
            "ON $TABLE_NAME_CALENDAR_NOTIFY.event_identify_key = $TABLE_NAME_CALENDAR_DATE_TIME.identify_key " +
            "JOIN $TABLE_NAME_CALENDAR_EVENT " +
            "ON $TABLE_NAME_CALENDAR_DATE_TIME.evt_id = $TABLE_NAME_CALENDAR_EVENT.id AND " +
            "$TABLE_NAME_CALENDAR_DATE_TIME.recurrence_id = $TABLE_NAME_CALENDAR_EVENT.recurrence_id " +
            "WHERE $TABLE_NAME_CALENDAR_EVENT.original_cal_id IN " +
            "(SELECT original_cal_id FROM $TABLE_NAME_CALENDAR " +
            "WHERE is_notify_enabled = 1) " +
            "ORDER BY $TABLE_NAME_CALENDAR_NOTIFY.notify_timestamp ASC " +
            "LIMIT 60"
        ).joinToString(" ")
        return SqlUtil.dbRawQuery(dbOpenHelper, query, emptyArray())
    }

    @JvmStatic
    fun queryLocalEventId(dbOpenHelper: SQLiteOpenHelper): Cursor {
        val columnName = "id"
        // Passed as the default to SqlUtil.getMinimumColumnValue. A minimum of 0 yields -1, and a
        // minimum of -3 yields -4.
        val defaultValue = 0
        // One below the smallest existing event id
        val defaultId = SqlUtil.getMinimumColumnValue(dbOpenHelper, TABLE_NAME_CALENDAR_EVENT, columnName, defaultValue) - 1
        // Wraps the computed value in an in-memory cursor with one column, id, and one row, so
        // callers read it like any query result.
        return MatrixCursor(arrayOf(columnName)).apply {
            addRow(arrayOf(defaultId))
        }
    }

    /**
     *
     * Delete
     *
     */

    @JvmStatic
    fun deleteCalendar(dbOpenHelper: SQLiteOpenHelper, uri: Uri): Int {
        // SqlUtil.deleteContentBySingleColumn reads the original_cal_id from the URI. With foreign
        // keys on, the calendar's events, occurrences and reminders cascade away with it.
        return SqlUtil.deleteContentBySingleColumn(dbOpenHelper, TABLE_NAME_CALENDAR, 2, "original_cal_id", uri)
    }

    @JvmStatic
    fun deleteEvent(dbOpenHelper: SQLiteOpenHelper, uri: Uri): Int {
        // Removes one event by its full key; its date-time rows, and their reminders, depend on it
        // through cascading foreign keys.
        val (andSignAndId, recurId) = parseSingleEventUri(uri)
        return SqlUtil.dbDelete(dbOpenHelper, TABLE_NAME_CALENDAR_EVENT, "id = ? AND recurrence_id = ?", arrayOf(andSignAndId, recurId))
    }

    @JvmStatic
    fun deleteEventWithoutDateTimeItem(dbOpenHelper: SQLiteOpenHelper): Int {
        // Targets events that have no occurrence row matching both evt_id and recurrence_id. The
        // condition has no ? placeholders, so the arguments are null.
        val where = "NOT EXISTS (" +
            "SELECT 1 FROM $TABLE_NAME_CALENDAR_DATE_TIME WHERE " +
            "$TABLE_NAME_CALENDAR_DATE_TIME.evt_id=$TABLE_NAME_CALENDAR_EVENT.id " +
            "AND $TABLE_NAME_CALENDAR_DATE_TIME.recurrence_id=$TABLE_NAME_CALENDAR_EVENT.recurrence_id)"
        return SqlUtil.dbDelete(dbOpenHelper, TABLE_NAME_CALENDAR_EVENT, where, null)
    }

    @JvmStatic
    fun deleteAllDayNotifies(dbOpenHelper: SQLiteOpenHelper): Int {
        // Finds occurrences whose event has is_all_day = 1, then deletes the reminders that point
        // at those occurrences' identify_key. Date-time and event rows are left in place.
        val where = "event_identify_key IN " +
            "(SELECT identify_key FROM $TABLE_NAME_CALENDAR_DATE_TIME " +
            "WHERE EXISTS " +
            "(SELECT 1 FROM $TABLE_NAME_CALENDAR_EVENT WHERE " +
            "$TABLE_NAME_CALENDAR_EVENT.id = $TABLE_NAME_CALENDAR_DATE_TIME.evt_id " +
            "AND $TABLE_NAME_CALENDAR_EVENT.recurrence_id = $TABLE_NAME_CALENDAR_DATE_TIME.recurrence_id " +
            "AND is_all_day=1))"
        return SqlUtil.dbDelete(dbOpenHelper, TABLE_NAME_CALENDAR_NOTIFY, where, null)
    }

    @JvmStatic
    fun deleteNotifiesByEvent(dbOpenHelper: SQLiteOpenHelper, uri: Uri): Int {
        val (andSignAndId, recurId) = parseSingleEventUri(uri)
        // Clears only the reminders of one event's occurrences, matched by evt_id and
        // recurrence_id; the event and its date-time rows stay.
        val where = "event_identify_key IN " +
            "(SELECT identify_key FROM $TABLE_NAME_CALENDAR_DATE_TIME " +
            "WHERE evt_id =? " +
            "AND recurrence_id =?)"
        val args = arrayOf(andSignAndId, recurId)
        return SqlUtil.dbDelete(dbOpenHelper, TABLE_NAME_CALENDAR_NOTIFY, where, args)
    }

    /**
     *
     * Update
     *
     */

    @JvmStatic
    fun updateCalendar(dbOpenHelper: SQLiteOpenHelper, uri: Uri, values: ContentValues): Int {
        // SqlUtil.updateContent reads the original_cal_id to update from the URI.
        return SqlUtil.updateContent(dbOpenHelper, TABLE_NAME_CALENDAR, "original_cal_id", uri, values)
    }

    @JvmStatic
    fun updateEvent(dbOpenHelper: SQLiteOpenHelper, uri: Uri, values: ContentValues): Int {
        val (andSignAndId, recurId) = parseSingleEventUri(uri)
        // If values change id or recurrence_id, the ON UPDATE CASCADE key carries the new values
        // to the event's date-time rows when foreign keys are enabled.
        return SqlUtil.dbUpdate(dbOpenHelper, TABLE_NAME_CALENDAR_EVENT, values, "id = ? AND recurrence_id = ?", arrayOf(andSignAndId, recurId))
    }

    @JvmStatic
    fun updateEvents(dbOpenHelper: SQLiteOpenHelper, values: ContentValues, selection: String?, selectionArgs: Array<String>?): Int {
        return SqlUtil.dbUpdate(dbOpenHelper, TABLE_NAME_CALENDAR_EVENT, values, selection, selectionArgs)
    }

    /**
     *
     * util
     *
     */

    private fun getProjectionForExactDateTimeEvent(projection: Array<String?>?): String {
        // Four requested names become aliased date-time columns, and every other name is qualified
        // with calendar_event so shared names like recurrence_id come from the event. Example:
        // [summary, exact_epoch_start] gives "calendar_event.summary, epoch_start AS
        // exact_epoch_start".
        return projection?.run {
            val eventProjection = mutableListOf<String>()
            for (p in this) {
                when (p) {
                    "repeat_index" ->
                        eventProjection.add("repeat_index AS repeat_index")
                    "identify_key" ->
                        eventProjection.add("identify_key AS identify_key")
                    "exact_epoch_start" ->
                        eventProjection.add("epoch_start AS exact_epoch_start")
                    "exact_epoch_end" ->
                        eventProjection.add("epoch_end AS exact_epoch_end")
                    else ->
                        eventProjection.add("$TABLE_NAME_CALENDAR_EVENT.$p")
                }
            }
            // When projection is null, the fallback below selects every event column plus the four
            // aliased date-time columns.
            eventProjection.joinToString()
        } ?: "$TABLE_NAME_CALENDAR_EVENT.*, " +
            "identify_key AS identify_key, " +
            "epoch_start AS exact_epoch_start, " +
            "epoch_end AS exact_epoch_end, " +
            "repeat_index AS repeat_index"
    }

    /**
     * Any value that is not a whole number in Long range fails as an unknown path: "12a" and ""
     * throw, while "-5" parses.
     */
    private fun parseLongSegment(uri: Uri, value: String): Long {
        return value.toLongOrNull() ?: throw IllegalArgumentException("Unknown path: " + uri.path)
    }

    private fun parseSingleEventUri(uri: Uri): Pair<String, String> {
        val segments = uri.pathSegments
        // Accepts exactly four segments: segment 2 is the event id and segment 3 the recurrence
        // id. Both are kept as strings and bound as text arguments by callers.
        if (segments == null || segments.size != 4) {
            throw IllegalArgumentException("Unknown path: " + uri.path)
        }
        val eventId = segments[2]
        val recurId = segments[3].run { if (this == RECURRENCE_ID_EMPTY) "" else this }
        return Pair(eventId, recurId)
    }

    /**
     * Same layout and RECURRENCE_ID_EMPTY handling as parseSingleEventUri, but segment 2 is read
     * as an ical_uid.
     */
    private fun parseSingleInvitedEventUri(uri: Uri): Pair<String, String> {
        val segments = uri.pathSegments
        if (segments == null || segments.size != 4) {
            throw IllegalArgumentException("Unknown path: " + uri.path)
        }
        val icalUid = segments[2]
        val recurId = segments[3].run { if (this == RECURRENCE_ID_EMPTY) "" else this }
        return Pair(icalUid, recurId)
    }

    /**
     * Blanks evt_ical in every event row, using the empty string because the column is NOT NULL.
     * It runs on an SQLiteDatabase passed in directly, not through the open helper.
     */
    fun clearColumnEvtIcal(db: SQLiteDatabase) {
        val dbUpdateSql = "UPDATE $TABLE_NAME_CALENDAR_EVENT SET evt_ical = ''"
        SqlUtil.dbExecSQL(db, dbUpdateSql)
    }
}
