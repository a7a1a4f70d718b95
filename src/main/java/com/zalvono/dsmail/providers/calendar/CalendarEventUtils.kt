/*
 * Keeps the local calendar event table and its linked date-time and alarm rows in step with event
 * lists, and answers the event, alarm-source, autofill and daily-summary queries the rest of the
 * calendar code runs against them. Range syncs first drop stored rows whose repeat flag changed,
 * then fold pending sync actions into the incoming list, delete date-time rows that vanished,
 * insert or update the events, and finally remove events left with no date-time row. Every write
 * to the event table runs inside eventTableLock, and each write path ends by calling
 * CalendarAlarmHelper.scheduleAlarms after the lock is released. All-day events are bounded and
 * read by UTC midnight, while timed events use toCurrentEpochSecond bounds and the system zone.
 */
package com.zalvono.dsmail.providers.calendar

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.google.gson.Gson
import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.ext.toCurrentEpochSecond
import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.data.CalendarEventAttachment
import com.zalvono.dsmail.model.calendar.data.CalendarEventLocation
import com.zalvono.dsmail.model.calendar.data.CalendarEventRepeatSetting
import com.zalvono.dsmail.model.calendar.data.CalendarEventSynoAppUrl
import com.zalvono.dsmail.model.calendar.data.IfCalendarDateTimeDbInfo
import com.zalvono.dsmail.model.calendar.data.IfCalendarDateTimeIdentify
import com.zalvono.dsmail.model.calendar.data.IfCalendarEventIdInfo
import com.zalvono.dsmail.model.calendar.invite.CalendarEventParticipant
import com.zalvono.dsmail.model.calendar.invite.CalendarInviteStatus
import com.zalvono.dsmail.model.calendar.notify.CalendarAlarmHelper
import com.zalvono.dsmail.model.calendar.notify.CalendarAlarmSource
import com.zalvono.dsmail.model.calendar.notify.CalendarDailyNotifyInfo
import com.zalvono.dsmail.model.calendar.notify.CalendarNotifySetting
import com.zalvono.dsmail.model.calendar.sync.CalendarEventCalculator
import com.zalvono.dsmail.model.calendar.sync.IfCalendarSync
import com.zalvono.dsmail.model.data.DataUtilities
import com.zalvono.dsmail.providers.common.CommonDbUtil
import com.zalvono.dsmail.util.time.DateTimeUtilities
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime

object CalendarEventUtils {

    const val CALENDAR_EVENT_ID_NONE = 0L

    /**
     * One Gson instance writes the JSON columns in convertToContentValues and
     * updateIndependentFields and reads them back in the cursor converters, so the shapes written
     * and parsed must stay the same on both sides.
     */
    private val gson = Gson()

    // Guards the access to the event table
    val eventTableLock = Any()

    /**
     * Snapshot of what is already stored for one event id: the etag and repeat flag come from the
     * first row read, and recurrenceIds collects the recurrence id of every row with that id, so
     * insertEventList can tell an existing row (update) from a new one (insert).
     */
    class VersionInfo(
        val davEtag: String,
        val isRepeatEvent: Boolean
    ) {
        val recurrenceIds: MutableSet<String> = mutableSetOf()
    }

    /**
     * Yields null when no user component exists; callers then treat the pending sync list as empty
     * or skip dropping syncs.
     */
    private fun getCalendarSyncManager() = App.getInstance().userComponent?.calendarSyncManager()

    /**
     * With a null recurrenceId every row sharing the ical uid goes, the main event and all its sub
     * events; with one, only that single row is deleted.
     */
    fun deleteEvent(context: Context, icalUid: String, recurrenceId: String? = null) {
        val conditionWithRecurrenceId = if (recurrenceId != null) {
            " AND recurrence_id=?"
        } else {
            ""
        }
        // The selection and argument array grow together, so "ical_uid=? AND recurrence_id=?" is
        // always paired with exactly two arguments and "ical_uid=?" with one.
        executeDelete(
            context,
            CalendarEventColumns.CONTENT_URI,
            "ical_uid=?" + conditionWithRecurrenceId,
            mutableListOf(icalUid)
                .also {
                    recurrenceId?.let { v -> it.add(v) }
                }
                .toTypedArray()
        )
    }

    fun deleteEvent(context: Context, id: Long) {
        deleteEvents(context, setOf(id))
    }

    /**
     * Ids are turned into an "id IN (...)"-style selection by CommonDbUtil.handleInOperation, and
     * every selection it produces goes through executeDelete, so each one reschedules alarms.
     */
    private fun deleteEvents(context: Context, ids: Set<Long>) {
        CommonDbUtil.handleInOperation(ids, "id") { selection, selectionArgs ->
            executeDelete(context, CalendarEventColumns.CONTENT_URI, selection, selectionArgs)
        }
    }

    /**
     * Deletes the date times which are not in [calendarEventList],
     * only within [minInclusiveEpochSecond, maxInclusiveEpochSecond] and the given calendars (all calendars if empty)
     */
    private fun deleteNonExistentDateTimes(
        context: Context,
        calendarEventList: List<CalendarEvent>,
        minInclusiveEpochSecond: Long,
        maxInclusiveEpochSecond: Long,
        calendarIds: Set<String>,
        filterVisible: Boolean
    ) {
        // The exclusive query bound is max+1, so a date time starting exactly at
        // maxInclusiveEpochSecond is still read and can be deleted.
        val originalKeyAndCalIdPairs: List<Pair<String, String?>> =
            queryIdentifyKeyAndCalendarIdPairs(context, minInclusiveEpochSecond, maxInclusiveEpochSecond + 1, filterVisible)
        // A row whose calendar id is null only matches when calendarIds is empty, because a
        // Set<String> never contains null; with a non-empty filter such rows are kept.
        val originalKeySet = originalKeyAndCalIdPairs
            .filter { keyAndCalIdPair ->
                calendarIds.isEmpty() || calendarIds.contains(keyAndCalIdPair.second)
            }
            .map {
                it.first
            }.toSet()
        // Example: stored keys {A, B, C} and incoming keys {B, C, D} give {A} to delete; D is left
        // for insertEventList to add.
        val newKeySet = calendarEventList.map { it.identifyKey }.toSet()
        deleteDateTimes(context, originalKeySet - newKeySet)
    }

    /**
     * Removes the date-time rows of one event by its identify key; the event row itself stays
     * until something such as deleteEventsWithoutDateTimeItem clears rows without date times.
     */
    fun deleteDateTime(context: Context, calendarEvent: CalendarEvent) {
        val keySet = mutableSetOf(calendarEvent.identifyKey)
        if (calendarEvent.participants.isNotEmpty()) {
            // An event with participants also deletes the date time of the event with the same ICAL UID
            val sameEvent = querySameIcalUidEvent(context, calendarEvent)
            // When no other row shares the ical uid and recurrence id, or the ical uid is empty,
            // only the event's own key is deleted.
            sameEvent?.let { keySet += it.identifyKey }
        }
        deleteDateTimes(context, keySet)
    }

    private fun deleteDateTimes(context: Context, keys: Set<String>) {
        CommonDbUtil.handleInOperation(
            keys,
            "identify_key"
        ) { selection, selectionArgs ->
            executeDelete(context, CalendarDateTimeColumns.CONTENT_URI, selection, selectionArgs)
        }
    }

    /**
     * Relies on a dedicated content uri rather than a selection, so the provider decides which
     * event rows count as having no date-time item; it must run after date-time rows are deleted
     * to catch the events they orphaned.
     */
    private fun deleteEventsWithoutDateTimeItem(context: Context) {
        executeDelete(
            context,
            CalendarEventColumns.getContentUriForClearEventWithoutDateTimeItem(),
            null,
            null
        )
    }

    /**
     * The delete itself is serialized by eventTableLock, but alarm scheduling happens after the
     * lock is released so scheduling never holds up other table writers.
     */
    internal fun executeDelete(
        context: Context,
        uri: Uri,
        selection: String?,
        selectionArgs: Array<String>?,
    ) {
        synchronized(eventTableLock) {
            context.contentResolver.delete(uri, selection, selectionArgs)
        }
        CalendarAlarmHelper.scheduleAlarms(context)
    }

    private fun executeDelete(context: Context, uris: List<Uri>) {
        val deleteOperation = uris.map { uri ->
            ContentProviderOperation.newDelete(uri).build()
        }
        synchronized(eventTableLock) {
            CommonDbUtil.applyOperations(context, ArrayList(deleteOperation))
        }
        CalendarAlarmHelper.scheduleAlarms(context)
    }

    // Inserts the event together with the event of the same ICAL UID and recurrence id, updated from it
    fun replaceNonRepeatOrSubEvent(context: Context, calendarEvent: CalendarEvent) {
        // The other row is found by same ical uid and recurrence id but a different id, then
        // merged with the incoming event; when none exists only the incoming event is written.
        var replacedEvent = querySameIcalUidEvent(context, calendarEvent)
        replacedEvent = replacedEvent?.updateWithSameIcalUidEvent(calendarEvent)
        insertEventList(context, if (replacedEvent == null) {
            listOf(calendarEvent)
        } else {
            listOf(calendarEvent, replacedEvent)
        })
    }

    /**
     * An invited event is removed by its own id only, while any other event is removed by ical uid
     * with no recurrence id, which takes the main event and all its sub events.
     */
    fun deleteInvalidLocalEvent(context: Context, calendarEvent: CalendarEvent) {
        if (calendarEvent.isInvitedEvent) {
            deleteEvent(context, calendarEvent.id)
        } else {
            deleteEvent(context, calendarEvent.icalUid)
        }
    }

    // Replaces the events within [minInclusiveEpochSecond, maxInclusiveEpochSecond] of the given calendars
    fun replaceEventsInRange(context: Context, calendarEventList: List<CalendarEvent>, minInclusiveEpochSecond: Long, maxInclusiveEpochSecond: Long, calendarIds: Set<String>, filterVisible: Boolean) {
        // Runs first so rows whose repeat flag changed are deleted and dropped from the map;
        // insertEventList then inserts them fresh instead of updating rows of the wrong shape.
        val eventIdAndEtagMap = updateEventListByVersionInfo(context, calendarEventList)
        val calendarEventListUpdated = updateCalendarEventListBySyncAction(calendarEventList, minInclusiveEpochSecond, maxInclusiveEpochSecond)
        // Stale date times are deleted before inserting, then events left with no date-time row
        // are cleared last; reordering these would either remove new rows or leave orphan events.
        deleteNonExistentDateTimes(context, calendarEventListUpdated, minInclusiveEpochSecond, maxInclusiveEpochSecond, calendarIds, filterVisible)
        insertEventList(context, calendarEventListUpdated, eventIdAndEtagMap)
        deleteEventsWithoutDateTimeItem(context)
    }

    /**
     * Same as replaceEventsInRange but nothing stored is deleted beyond the repeat-flag
     * mismatches, so rows missing from the incoming list survive.
     */
    fun insertEventsInRange(context: Context, calendarEventList: List<CalendarEvent>, minInclusiveEpochSecond: Long, maxInclusiveEpochSecond: Long) {
        val eventIdAndEtagMap = updateEventListByVersionInfo(context, calendarEventList)
        val calendarEventListUpdated = updateCalendarEventListBySyncAction(calendarEventList, minInclusiveEpochSecond, maxInclusiveEpochSecond)
        insertEventList(context, calendarEventListUpdated, eventIdAndEtagMap)
    }

    // Applies the pending sync actions to the given events
    private fun updateCalendarEventListBySyncAction(
        calendarEventList: List<CalendarEvent>,
        minInclusiveEpochSecond: Long,
        maxInclusiveEpochSecond: Long
    ): List<CalendarEvent> {
        // Sync actions are read once and applied in a fixed order: DELETE removes, CREATE adds,
        // UPDATE patches listed events and adds unlisted ones; with no sync manager the list
        // passes through unchanged.
        var result = calendarEventList.toMutableList()
        val calendarSyncs = getCalendarSyncManager()?.getCalendarSyncs().orEmpty()

        // delete purged
        val purgedIdAndRecurrenceIdList = calendarSyncs
            .filter { it.action == IfCalendarSync.Action.DELETE }
            .map { it.id to it.recurrenceId }
        // Matching is on the (id, recurrenceId) pair, so deleting one sub event does not remove
        // the main event or other sub events with the same id.
        result.removeIf { it.id to it.recurrenceId in purgedIdAndRecurrenceIdList }

        // add missed
        val inviteEventListFromCreateAction = calendarSyncs
            .filter { it.action == IfCalendarSync.Action.CREATE }
            .mapNotNull { it.eventFromDb }
        // Created events are added without a range check, unlike the UPDATE events below, and
        // entries with no eventFromDb are skipped.
        result.addAll(inviteEventListFromCreateAction)

        // add the updated events which are not in the list yet
        val inviteEventUpdateInfoList = calendarSyncs
            .filter { it.action == IfCalendarSync.Action.UPDATE }
            .associateBy { it.id to it.recurrenceId }
        val existingIdAndRecurrenceIdList = result.map { it.id to it.recurrenceId }
        // Only UPDATE events not already in the list are taken from the db, and only when they
        // overlap the range: they start at or before the max and end at or after the min.
        val inviteEventListFromUpdateActionNotHasEvent = inviteEventUpdateInfoList
            .filter { it.key !in existingIdAndRecurrenceIdList }
            .mapNotNull { it.value.eventFromDb }
            .filter { eventFromDb ->
                eventFromDb.epochSecondStart <= maxInclusiveEpochSecond && eventFromDb.epochSecondEnd >= minInclusiveEpochSecond
            }

        // update calendarEvent by sync difference
        result = result.map { calendarEvent ->
            inviteEventUpdateInfoList[calendarEvent.id to calendarEvent.recurrenceId]?.eventDifferential?.let { eventDifferential ->
                CalendarEventCalculator.patchDifferential(calendarEvent, eventDifferential)
            } ?: calendarEvent
        }.toMutableList()

        // Events taken from the db are appended after the patch step, so they are not passed
        // through patchDifferential.
        result.addAll(inviteEventListFromUpdateActionNotHasEvent)
        return result
    }

    /**
     * Returns the version info of every incoming id that is stored, minus the ids deleted here
     * because the stored repeat flag differs from isRepeatOrSub.
     */
    private fun updateEventListByVersionInfo(
        context: Context,
        calendarEventList: List<CalendarEvent>
    ): MutableMap<Long, VersionInfo> {
        val eventIds = calendarEventList.map { it.id }.toSet()
        val eventVersionInfoMap = queryEventVersionInfoMap(context, eventIds)
        val notEqualEventList = calendarEventList.filter {
            val versionInfo = eventVersionInfoMap[it.id]
            // Events with no stored row are never mismatches; they simply have no entry in the map
            // and will be inserted.
            versionInfo != null && it.isRepeatOrSub != versionInfo.isRepeatEvent
        }
        // Pending sync entries for the mismatched events are dropped before their rows go, so no
        // sync action is later replayed against the deleted rows.
        getCalendarSyncManager()?.dropCalendarSync(notEqualEventList, ignoreRecurrenceId = true)
        val idsToDelete = notEqualEventList.map { it.id }.toSet()
        deleteEvents(context, idsToDelete)
        // Removing the keys keeps the map consistent with the table, so insertEventList
        // bulk-inserts these events rather than issuing updates for rows that no longer exist.
        eventVersionInfoMap.keys.removeAll(idsToDelete)
        return eventVersionInfoMap
    }

    // Updates the main repeat event: dav etag, calendar, common fields and independent fields
    fun updateRepeatMainEvent(context: Context, calendarEvent: CalendarEvent, isNotifyChanged: Boolean) {
        // Each step uses its own selection: the etag goes to every row with the ical uid, the
        // calendar to the row with the id, common fields to the row matching ical uid plus
        // recurrence id, and independent fields to the event's own uri.
        updateDavEtag(context, calendarEvent)
        updateCalendar(context, calendarEvent)
        updateCommonFields(context, calendarEvent)
        updateIndependentFields(context, calendarEvent)

        // the alarms are replaced only when the notification data changed
        if (isNotifyChanged) {
            CalendarAlarmUtils.replaceAlarmsOfEvent(context, calendarEvent)
        }
        // Alarms are rescheduled on every call, even when the stored alarms were left unchanged.
        CalendarAlarmHelper.scheduleAlarms(context)
    }

    private fun updateDavEtag(context: Context, calendarEvent: CalendarEvent) {
        val contentValues = ContentValues().apply {
            put("dav_etag", calendarEvent.davEtag)
        }
        synchronized(eventTableLock) {
            context.contentResolver.update(
                CalendarEventColumns.CONTENT_URI,
                contentValues,
                "ical_uid=?",
                arrayOf(calendarEvent.icalUid)
            )
        }
    }

    private fun updateCalendar(context: Context, calendarEvent: CalendarEvent) {
        val contentValues = ContentValues().apply {
            put("original_cal_id", calendarEvent.originalCalId)
        }
        synchronized(eventTableLock) {
            context.contentResolver.update(
                CalendarEventColumns.CONTENT_URI,
                contentValues,
                "id=?",
                arrayOf(calendarEvent.id.toString())
            )
        }
    }

    // except these are independent fields like invite_status, is_visible, etc
    private fun updateCommonFields(context: Context, calendarEvent: CalendarEvent) {
        // With onlyForCommonFields true the values leave out id, original_cal_id, invite_status,
        // ical_uid, notify_setting and is_visible, so those per-row values survive this update.
        val contentValues = convertToContentValues(calendarEvent, true)
        synchronized(eventTableLock) {
            context.contentResolver.update(
                CalendarEventColumns.CONTENT_URI,
                contentValues,
                "ical_uid=? AND recurrence_id=?",
                arrayOf(calendarEvent.icalUid, calendarEvent.recurrenceId)
            )
        }
    }

    private fun updateIndependentFields(context: Context, calendarEvent: CalendarEvent) {
        // Only the row addressed by this event's uri gets its invite status, notify settings and
        // visibility, so sibling rows with the same ical uid keep their own values.
        val uri = CalendarEventColumns.getContentUri(calendarEvent)
        val contentValues = ContentValues().apply {
            put("invite_status", calendarEvent.inviteStatus.value)
            put("notify_setting", gson.toJson(calendarEvent.notifySettingList))
            put("is_visible", calendarEvent.isVisible)
        }
        synchronized(eventTableLock) {
            context.contentResolver.update(uri, contentValues, null, null)
        }
    }

    /**
     * Covers all-day events from today up to, but not including, the same day one month later,
     * reading only the columns in sAlarmSourceProjection.
     */
    fun queryAllDayAlarmSources(context: Context): List<CalendarAlarmSource> {
        val fromDate = LocalDate.now()
        val toDate = fromDate.plusMonths(1)
        return queryAllDayEventList(
            context,
            fromDate,
            toDate,
            sAlarmSourceProjection,
            null,
            convertCursorToData = { convertCursorToAlarmSource(it) }
        )
    }

    fun queryAlarmSourcesByEvent(context: Context, eventIdInfo: IfCalendarEventIdInfo): List<CalendarAlarmSource> {
        // The uri returns the event joined to its exact date times, so one alarm source is built
        // per stored occurrence of the event.
        val uri = CalendarEventColumns.getContentUriConvertExactDateTime(eventIdInfo)
        return CommonDbUtil.queryDataList(
            context,
            uri,
            sAlarmSourceProjection,
            convertCursorToData = { convertCursorToAlarmSource(it) }
        )
    }

    @JvmStatic
    fun queryEventWithExactTime(context: Context, dateTimeIdentify: IfCalendarDateTimeIdentify): CalendarEvent? {
        val event = queryEvent(context, dateTimeIdentify)
        if (event != null && event.isRepeatEvent) {
            val identifyKey = IfCalendarDateTimeDbInfo.getIdentifyKey(
                event.id,
                event.recurrenceId,
                dateTimeIdentify.epochSecondStart,
                true
            )
            val dbInfo = CalendarDateTimeUtils.queryDateTimeDbInfo(context, identifyKey)
            return dbInfo?.patchToEvent(event)
        }
        return event
    }

    /**
     * For a repeat invite event, returns its first occurrence
     */
    @JvmStatic
    fun queryFirstInviteEvent(context: Context, icalUid: String, recurrenceId: String): CalendarEvent? {
        // Returns null for a repeat invite event when no first date-time row is found; a
        // non-repeat event comes back with its main start and end.
        val event = queryInviteEvent(context, icalUid, recurrenceId)
        if (event != null && event.isRepeatEvent) {
            val dbInfo = CalendarDateTimeUtils.queryFirstDateTimeDbInfo(context, event)
            return dbInfo?.patchToEvent(event)
        }
        return event
    }

    fun queryEvent(context: Context, eventIdInfo: IfCalendarEventIdInfo): CalendarEvent? {
        val uri = CalendarEventColumns.getContentUri(eventIdInfo)
        return queryEvent(context, uri)
    }

    private fun queryInviteEvent(context: Context, icalUid: String, recurrenceId: String): CalendarEvent? {
        val uri = CalendarEventColumns.getContentUriForInvite(icalUid, recurrenceId)
        return queryEvent(context, uri)
    }

    /**
     * The result always carries the main start and end in epochSecondStart and epochSecondEnd, so
     * callers needing an occurrence's time must patch it as queryEventWithExactTime does.
     */
    private fun queryEvent(context: Context, uri: Uri): CalendarEvent? {
        val result = CommonDbUtil.queryData(
            context,
            uri,
            convertCursorToData = { convertCursorToEvent(it) }
        )
        return (result as? CalendarEvent)?.let {
            it.copy(epochSecondStart = it.mainEpochSecondStart, epochSecondEnd = it.mainEpochSecondEnd)
        }
    }

    /**
     * The daily summary lists all-day events first and then timed events, each group ordered by
     * exact start; it returns null when both groups are empty.
     */
    fun computeDailyNotifyInfo(context: Context, dsAccountId: String, dateTime: ZonedDateTime): CalendarDailyNotifyInfo? {
        val fromDate = dateTime.toLocalDate()
        val toDate = fromDate.plusDays(1)
        val allDayList = queryAllDayEventList(
            context, fromDate, toDate, sDailyNotifyProjection, "exact_epoch_start ASC",
            convertCursorToData = { convertCursorToDailyBrief(it, context, fromDate, true) }
        )
        val nonAllDayList = queryNonAllDayEventList(
            context, fromDate, toDate, sDailyNotifyProjection, "exact_epoch_start ASC",
            convertCursorToData = { convertCursorToDailyBrief(it, context, fromDate, false) }
        )
        val brief = allDayList + nonAllDayList
        if (brief.isEmpty()) {
            return null
        }
        return CalendarDailyNotifyInfo(
            dsAccountId = dsAccountId,
            eventBriefs = brief,
            expectedAlarmTime = dateTime
        )
    }

    /**
     * All-day events come before timed ones with no combined sort; a non-null whitelistIdKeys
     * limits both queries to those identify keys.
     */
    fun queryEventList(context: Context, minInclusiveDate: LocalDate, maxExclusiveDate: LocalDate, whitelistIdKeys: List<String>? = null): List<CalendarEvent> {
        val convertCursorToData: (Cursor) -> CalendarEvent = { convertCursorToEvent(it) }
        val allDayList = queryAllDayEventList(context, minInclusiveDate, maxExclusiveDate, null, null, whitelistIdKeys, convertCursorToData)
        val nonAllDayList = queryNonAllDayEventList(context, minInclusiveDate, maxExclusiveDate, null, null, whitelistIdKeys, convertCursorToData)
        return allDayList + nonAllDayList
    }

    private fun <T> queryAllDayEventList(context: Context, minInclusiveDate: LocalDate, maxExclusiveDate: LocalDate, projection: Array<String>?, sortOrder: String?, whitelistIdKeys: List<String>? = null, convertCursorToData: (Cursor) -> T?): List<T> {
        // All-day events are stored against UTC midnight, so their bounds use UTC; timed events
        // use toCurrentEpochSecond, and mixing the two would shift the all-day window by the zone
        // offset.
        val startEpochSecond = minInclusiveDate.atStartOfDay().toEpochSecond(ZoneOffset.UTC) // The all-day events only check the date
        val endEpochSecond = maxExclusiveDate.atStartOfDay().toEpochSecond(ZoneOffset.UTC)
        return if (whitelistIdKeys != null) {
            queryEventListWithWhitelistIds(context, true, startEpochSecond, endEpochSecond, projection, sortOrder, whitelistIdKeys, convertCursorToData)
        } else {
            queryEventList(context, true, startEpochSecond, endEpochSecond, projection, sortOrder, convertCursorToData)
        }
    }

    private fun <T> queryNonAllDayEventList(context: Context, minInclusiveDate: LocalDate, maxExclusiveDate: LocalDate, projection: Array<String>?, sortOrder: String?, whitelistIdKeys: List<String>? = null, convertCursorToData: (Cursor) -> T?): List<T> {
        val startEpochSecond = minInclusiveDate.atStartOfDay().toCurrentEpochSecond()
        val endEpochSecond = maxExclusiveDate.atStartOfDay().toCurrentEpochSecond()
        return if (whitelistIdKeys != null) {
            queryEventListWithWhitelistIds(context, false, startEpochSecond, endEpochSecond, projection, sortOrder, whitelistIdKeys, convertCursorToData)
        } else {
            queryEventList(context, false, startEpochSecond, endEpochSecond, projection, sortOrder, convertCursorToData)
        }
    }

    /**
     * Overload for a time window: the provider joins exact date times inside [min, max) and this
     * adds "is_all_day = 0 or 1" as an extra selection.
     */
    private fun <T> queryEventList(context: Context, isAllDay: Boolean, minInclusiveEpochSecond: Long, maxExclusiveEpochSecond: Long, projection: Array<String>?, sortOrder: String?, convertCursorToData: (Cursor) -> T?): List<T> {
        val uri = CalendarEventColumns.getContentUriConvertExactDateTimeByTime(minInclusiveEpochSecond, maxExclusiveEpochSecond)
        val isAllDayValue = if (isAllDay) 1 else 0
        val queryExtraSelection = "is_all_day = $isAllDayValue"
        return CommonDbUtil.queryDataList(context, uri, projection, queryExtraSelection, sortOrder = sortOrder, convertCursorToData = { convertCursorToData(it) })
    }

    /**
     * The identify-key IN selection from handleInOperation is combined with the all-day test, and
     * results from every call of the block are appended to one list in call order.
     */
    private fun <T> queryEventListWithWhitelistIds(context: Context, isAllDay: Boolean, minInclusiveEpochSecond: Long, maxExclusiveEpochSecond: Long, projection: Array<String>?, sortOrder: String?, whitelistIdKeys: List<String>, convertCursorToData: (Cursor) -> T?): List<T> {
        val uri = CalendarEventColumns.getContentUriConvertExactDateTimeByTime(minInclusiveEpochSecond, maxExclusiveEpochSecond)
        val results = mutableListOf<T>()
        CommonDbUtil.handleInOperation(whitelistIdKeys.toSet(), "identify_key") { selection, selectionArgs ->
            val isAllDayValue = if (isAllDay) 1 else 0
            results.addAll(
                CommonDbUtil.queryDataList(context, uri, projection, "$selection AND is_all_day = $isAllDayValue", selectionArgs, sortOrder, convertCursorToData)
            )
        }
        return results
    }

    /**
     * Each of the two queries is limited on its own, so up to twice the limit is fetched, merged,
     * sorted and cut back to limit.
     */
    fun queryEventListByLimit(context: Context, inclusiveStart: LocalDate, limit: Int, isForBefore: Boolean, filterVisible: Boolean, filterOutDeclined: Boolean, whitelistIdKeys: List<String>? = null): List<CalendarEvent> {
        val allDayList = whitelistIdKeys?.let {
            queryEventListWithWhitelistIds(context, true, inclusiveStart, limit, isForBefore, filterVisible, filterOutDeclined, it)
        } ?: queryEventList(context, true, inclusiveStart, limit, isForBefore, filterVisible, filterOutDeclined)
        val nonAllDayList = whitelistIdKeys?.let {
            queryEventListWithWhitelistIds(context, false, inclusiveStart, limit, isForBefore, filterVisible, filterOutDeclined, it)
        } ?: queryEventList(context, false, inclusiveStart, limit, isForBefore, filterVisible, filterOutDeclined)
        // Ties on start place all-day events first in both directions, since true sorts after
        // false and the order is descending. Example: limit 3 going forward, all-day starts 10,
        // 20, 30 and timed 15, 25, 35 give 10, 15, 20.
        val comparator = if (isForBefore) {
            compareByDescending<CalendarEvent> { it.epochSecondStart }.thenByDescending { it.isAllDay }
        } else {
            compareBy<CalendarEvent> { it.epochSecondStart }.thenByDescending { it.isAllDay }
        }
        return (allDayList + nonAllDayList)
            .sortedWith(comparator)
            .take(limit)
    }

    private fun queryEventList(context: Context, isAllDay: Boolean, inclusiveStart: LocalDate, limit: Int, isForBefore: Boolean, filterVisible: Boolean, filterOutDeclined: Boolean): List<CalendarEvent> {
        // Only the start bound is computed; the direction and row limit are carried by the uri
        // from getContentUriConvertExactDateTimeForBefore or ForAfter.
        val startEpochSecond = if (isAllDay) inclusiveStart.atStartOfDay().toEpochSecond(ZoneOffset.UTC) else inclusiveStart.atStartOfDay().toCurrentEpochSecond() // The all-day events only check the date
        val uri = if (isForBefore) {
            CalendarEventColumns.getContentUriConvertExactDateTimeForBefore(startEpochSecond, limit)
        } else {
            CalendarEventColumns.getContentUriConvertExactDateTimeForAfter(startEpochSecond, limit)
        }
        val selectionStringBuilder = StringBuilder()
        val selectionArgLists = mutableListOf<String>()
        // The argument is always "1", so all-day queries use "is_all_day=?" and timed queries
        // "is_all_day!=?", both bound to 1.
        appendSelection(selectionStringBuilder, "is_all_day", isAllDay)
        selectionArgLists.add("1")
        appendSelectionForFilterVisible(selectionStringBuilder, selectionArgLists, filterVisible)
        appendSelectionForFilterOutDeclined(selectionStringBuilder, selectionArgLists, filterOutDeclined)
        return CommonDbUtil.queryDataList(context, uri, null, selectionStringBuilder.toString(), selectionArgLists.toTypedArray(), convertCursorToData = { convertCursorToEvent(it) })
    }

    private fun queryEventListWithWhitelistIds(context: Context, isAllDay: Boolean, inclusiveStart: LocalDate, limit: Int, isForBefore: Boolean, filterVisible: Boolean, filterOutDeclined: Boolean, whitelistIdKeys: List<String>): List<CalendarEvent> {
        val startEpochSecond = if (isAllDay) inclusiveStart.atStartOfDay().toEpochSecond(ZoneOffset.UTC) else inclusiveStart.atStartOfDay().toCurrentEpochSecond() // The all-day events only check the date
        val uri = if (isForBefore) {
            CalendarEventColumns.getContentUriConvertExactDateTimeForBefore(startEpochSecond, limit)
        } else {
            CalendarEventColumns.getContentUriConvertExactDateTimeForAfter(startEpochSecond, limit)
        }
        val results = mutableListOf<CalendarEvent>()
        // Unlike the time-window overload, the limit sits in the uri, so it applies to each call
        // of the block and the merged list may exceed it before queryEventListByLimit trims it.
        CommonDbUtil.handleInOperation(whitelistIdKeys.toSet(), "identify_key") { selection, selectionArgs ->
            val selectionStringBuilder = StringBuilder(selection)
            val selectionArgLists = selectionArgs.toMutableList()
            appendSelection(selectionStringBuilder, "is_all_day", isAllDay)
            selectionArgLists.add("1")
            appendSelectionForFilterVisible(selectionStringBuilder, selectionArgLists, filterVisible)
            appendSelectionForFilterOutDeclined(selectionStringBuilder, selectionArgLists, filterOutDeclined)
            results.addAll(
                CommonDbUtil.queryDataList(context, uri, null, selectionStringBuilder.toString(), selectionArgLists.toTypedArray(), convertCursorToData = { convertCursorToEvent(it) })
            )
        }
        return results
    }

    /**
     * Adds "is_visible=?" bound to "1" only when filterVisible is set; the clause and its argument
     * must be added together to keep placeholders and arguments aligned.
     */
    internal fun appendSelectionForFilterVisible(selectionStringBuilder: StringBuilder, selectionArgLists: MutableList<String>, filterVisible: Boolean) {
        if (filterVisible) {
            appendSelection(selectionStringBuilder, "is_visible", true)
            selectionArgLists.add("1")
        }
    }

    /**
     * Adds "invite_status!=?" bound to the DECLINED value, so rows with any other status,
     * including UNKNOWN ones, are kept.
     */
    internal fun appendSelectionForFilterOutDeclined(selectionStringBuilder: StringBuilder, selectionArgLists: MutableList<String>, filterOutDeclined: Boolean) {
        if (filterOutDeclined) {
            appendSelection(selectionStringBuilder, "invite_status", false)
            selectionArgLists.add(CalendarInviteStatus.DECLINED.value)
        }
    }

    /**
     * Returns one (identify key, calendar id) pair per stored date time in [min, max), the
     * calendar id possibly null, for deleteNonExistentDateTimes to compare against the incoming
     * keys.
     */
    private fun queryIdentifyKeyAndCalendarIdPairs(
        context: Context,
        minInclusiveEpochSecond: Long,
        maxExclusiveEpochSecond: Long,
        filterVisible: Boolean
    ): List<Pair<String, String?>> {
        val uri = CalendarEventColumns.getContentUriConvertExactDateTimeByTime(minInclusiveEpochSecond, maxExclusiveEpochSecond)

        val selectionStringBuilder = StringBuilder()
        val selectionArgLists = mutableListOf<String>()
        appendSelectionForFilterVisible(selectionStringBuilder, selectionArgLists, filterVisible)

        return CommonDbUtil.queryDataList(
            context,
            uri,
            arrayOf("identify_key", "original_cal_id"),
            selectionStringBuilder.toString().ifEmpty { null },
            selectionArgLists.takeIf { it.isNotEmpty() }?.toTypedArray(),
            convertCursorToData = { cursor ->
                cursor.getString(cursor.getColumnIndex("identify_key")) to cursor.getString(cursor.getColumnIndex("original_cal_id"))
            }
        )
    }

    /**
     * Appends "column=?" or "column!=?", adding " AND " before it only when the builder already
     * holds text. Example: an empty builder with ("is_all_day", false) then ("is_visible", true)
     * gives "is_all_day!=? AND is_visible=?"; callers add the argument themselves.
     */
    internal fun appendSelection(selectionBuilder: StringBuilder, column: String, isEqual: Boolean) {
        if (selectionBuilder.isNotEmpty()) {
            selectionBuilder.append(" AND ")
        }
        val sign = if (isEqual) {
            "="
        } else {
            "!="
        }
        selectionBuilder.append(column).append(sign).append("?")
    }

    fun querySameIcalUidEventId(context: Context, calendarEvent: CalendarEvent): Long? {
        return querySameIcalUidEvent(context, calendarEvent)?.id
    }

    /**
     * An empty ical uid returns null without querying, so events with no ical uid are never paired
     * with another row.
     */
    private fun querySameIcalUidEvent(context: Context, calendarEvent: CalendarEvent): CalendarEvent? {
        if (calendarEvent.icalUid.isEmpty()) {
            return null
        }
        return CommonDbUtil.queryData(
            context,
            CalendarEventColumns.CONTENT_URI,
            selection = "ical_uid=? AND recurrence_id=? AND id!=?",
            selectionArgs = arrayOf(calendarEvent.icalUid, calendarEvent.recurrenceId, calendarEvent.id.toString()),
            convertCursorToData = { convertCursorToEvent(it) }
        ) as? CalendarEvent
    }

    fun queryEventAutoFillPairList(context: Context): List<Pair<String, String>> {
        // At most 1000 rows are read from the uri; duplicates are removed and the pairs are sorted
        // by first value, then by second.
        val uri = CalendarEventColumns.getContentUriConvertAutoFillPairByLimit(1000)
        return CommonDbUtil.queryDataList(context, uri, convertCursorToData = { cursor ->
            cursor.getString(0) to cursor.getString(1)
        })
            .distinct()
            .sortedWith(
                compareBy<Pair<String, String>>({ it.first }, { it.second })
            )
    }

    private fun queryEventVersionInfoMap(context: Context, ids: Set<Long>): MutableMap<Long, VersionInfo> {
        // Short-circuits with a fresh mutable map because updateEventListByVersionInfo removes
        // keys from whatever map is returned.
        if (ids.isEmpty()) {
            return mutableMapOf()
        }
        val uri = CalendarEventColumns.CONTENT_URI
        val projection = arrayOf("id", "recurrence_id", "dav_etag", "is_repeat_event")
        val results: MutableMap<Long, VersionInfo> = hashMapOf()
        CommonDbUtil.handleInOperation(ids, "id") { selection, selectionArgs ->
            context.contentResolver.query(uri, projection, selection, selectionArgs, null)?.use { cursor ->
                val idIndex = cursor.getColumnIndex("id")
                val recurrenceIdIndex = cursor.getColumnIndex("recurrence_id")
                val davEtagIndex = cursor.getColumnIndex("dav_etag")
                val isRepeatEventIndex = cursor.getColumnIndex("is_repeat_event")
                while (cursor.moveToNext()) {
                    // One event id can have several rows, one per recurrence id; only the first
                    // row's etag and repeat flag are kept, and every row adds its recurrence id.
                    val versionInfo = results.getOrPut(cursor.getLong(idIndex)) {
                        VersionInfo(cursor.getString(davEtagIndex), cursor.getInt(isRepeatEventIndex) > 0)
                    }
                    versionInfo.recurrenceIds.add(cursor.getString(recurrenceIdIndex))
                }
            }
        }
        return results
    }

    fun queryUniqueLocalEventId(context: Context): Long {
        val uri = CalendarEventColumns.getContentUriForLocalEventId()
        // Returns -1 when the query gives no row or a value that is not a Long.
        return CommonDbUtil.queryData(context, uri, convertCursorToData = { cursor -> cursor.getLong(0) }) as? Long ?: -1
    }

    /**
     * An event goes to update when its recurrence id is already stored under its id, otherwise to
     * bulk insert; with the default empty map every event is inserted.
     */
    fun insertEventList(context: Context, calendarEventList: List<CalendarEvent>, versionInfoMap: Map<Long, VersionInfo> = mapOf()) {
        val existedRepeatAndSubEventSet = mutableSetOf<CalendarEvent>()
        val newEventSet = mutableSetOf<ContentValues>()
        calendarEventList.forEach { event ->
            val versionInfo = versionInfoMap[event.id]
            val eventIds = versionInfo?.recurrenceIds ?: emptyList()
            if (event.recurrenceId in eventIds) {
                existedRepeatAndSubEventSet.add(event)
            } else {
                newEventSet.add(convertToContentValues(event))
            }
        }

        // Alarm sources are built from the whole incoming list, updated events included, not only
        // the new ones.
        val alarmSources = calendarEventList.map { CalendarAlarmSource.fromCalendarEvent(it) }
        // Inserts, updates, date-time rows and alarms are written under one lock so other table
        // writers never see events without their date times or alarms.
        synchronized(eventTableLock) {
            context.contentResolver.bulkInsert(
                CalendarEventColumns.CONTENT_URI,
                newEventSet.toTypedArray()
            )
            CommonDbUtil.applyOperations(context, convertToOperationForUpdate(existedRepeatAndSubEventSet))
            CalendarDateTimeUtils.insertDateTimeList(context, calendarEventList)
            CalendarAlarmUtils.insertAlarms(context, alarmSources)
        }
        CalendarAlarmHelper.scheduleAlarms(context)
    }

    /**
     * Each update targets the event's own uri and rewrites every column from
     * convertToContentValues, identity fields included.
     */
    private fun convertToOperationForUpdate(events: Set<CalendarEvent>): ArrayList<ContentProviderOperation> {
        return events.map { calendarEvent ->
            ContentProviderOperation
                .newUpdate(CalendarEventColumns.getContentUri(calendarEvent))
                .withValues(convertToContentValues(calendarEvent))
                .build()
        }.let { ArrayList(it) }
    }

    /**
     * onlyForCommonFields leaves out the per-row fields (id, calendar, invite status, ical uid,
     * notify settings, visibility); the default false writes them all.
     */
    private fun convertToContentValues(calendarEvent: CalendarEvent, onlyForCommonFields: Boolean = false) = ContentValues().apply {
        if (!onlyForCommonFields) {
            put("id", calendarEvent.id)
            put("original_cal_id", calendarEvent.originalCalId)
            put("invite_status", calendarEvent.inviteStatus.value)
            put("ical_uid", calendarEvent.icalUid)
            put("notify_setting", gson.toJson(calendarEvent.notifySettingList))
            put("is_visible", calendarEvent.isVisible)
        }
        put("recurrence_id", calendarEvent.recurrenceId)
        put("dav_etag", calendarEvent.davEtag)
        put("summary", calendarEvent.summary)
        // Booleans go in as ContentValues booleans and are read back in convertCursorToEvent with
        // getInt(...) > 0.
        put("is_repeat_event", calendarEvent.isRepeatEvent)
        put("repeat_setting", gson.toJson(calendarEvent.repeatSetting))
        put("color", calendarEvent.color)
        put("description", calendarEvent.description)
        put("participants", gson.toJson(calendarEvent.participants))
        put("location", gson.toJson(calendarEvent.location))
        put("attachments", gson.toJson(calendarEvent.attachments))
        put("from_syno_app_url", gson.toJson(calendarEvent.fromSynoAppUrl))
        put("owner_name", calendarEvent.ownerName)
        put("main_epoch_start", calendarEvent.mainEpochSecondStart)
        put("main_epoch_end", calendarEvent.mainEpochSecondEnd)
        put("is_all_day", calendarEvent.isAllDay)
        put("timezone", calendarEvent.timeZoneId)
        put("evt_ical", "") // The .ics content is not saved, an empty string is saved instead
    }

    /**
     * Expects the columns of sAlarmSourceProjection; a missing column gives index -1 and the
     * cursor getters then fail rather than default.
     */
    internal fun convertCursorToAlarmSource(cursor: Cursor): CalendarAlarmSource {
        val identifyKeyIndex = cursor.getColumnIndex("identify_key")
        val exactEpochStartIndex = cursor.getColumnIndex("exact_epoch_start")
        val exactEpochEndIndex = cursor.getColumnIndex("exact_epoch_end")
        val isAllDayIndex = cursor.getColumnIndex("is_all_day")
        val timeZoneIndex = cursor.getColumnIndex("timezone")
        val notifySettingIndex = cursor.getColumnIndex("notify_setting")
        return CalendarAlarmSource(
            identifyKey = cursor.getString(identifyKeyIndex),
            epochSecondStart = cursor.getLong(exactEpochStartIndex),
            epochSecondEnd = cursor.getLong(exactEpochEndIndex),
            isAllDay = cursor.getInt(isAllDayIndex) > 0,
            timeZoneId = cursor.getString(timeZoneIndex),
            notifySettingList = DataUtilities.parseJsonOfList(gson, cursor.getString(notifySettingIndex), CalendarNotifySetting::class.java)
        )
    }

    /**
     * Columns are looked up by name, so the projection may omit date-time columns; only the epoch
     * and repeat-index fields fall back to 0 when missing or null.
     */
    internal fun convertCursorToEvent(cursor: Cursor): CalendarEvent {
        val idIndex = cursor.getColumnIndex("id")
        val recurrenceIdIndex = cursor.getColumnIndex("recurrence_id")
        val originalCalIdIndex = cursor.getColumnIndex("original_cal_id")
        val davEtagIndex = cursor.getColumnIndex("dav_etag")
        val summaryIndex = cursor.getColumnIndex("summary")
        val isRepeatEventIndex = cursor.getColumnIndex("is_repeat_event")
        val repeatSettingIndex = cursor.getColumnIndex("repeat_setting")
        val colorIndex = cursor.getColumnIndex("color")
        val descriptionIndex = cursor.getColumnIndex("description")
        val participantsIndex = cursor.getColumnIndex("participants")
        val locationIndex = cursor.getColumnIndex("location")
        val attachmentsIndex = cursor.getColumnIndex("attachments")
        val isVisibleIndex = cursor.getColumnIndex("is_visible")
        val fromSynoAppUrlIndex = cursor.getColumnIndex("from_syno_app_url")
        val inviteStatusIndex = cursor.getColumnIndex("invite_status")
        val icalUidIndex = cursor.getColumnIndex("ical_uid")
        val ownerNameIndex = cursor.getColumnIndex("owner_name")
        val exactEpochStartIndex = cursor.getColumnIndex("exact_epoch_start")
        val exactEpochEndIndex = cursor.getColumnIndex("exact_epoch_end")
        val repeatIndexIndex = cursor.getColumnIndex("repeat_index")
        val mainEpochStartIndex = cursor.getColumnIndex("main_epoch_start")
        val mainEpochEndIndex = cursor.getColumnIndex("main_epoch_end")
        val isAllDayIndex = cursor.getColumnIndex("is_all_day")
        val timeZoneIndex = cursor.getColumnIndex("timezone")
        val notifySettingIndex = cursor.getColumnIndex("notify_setting")

        // Columns may be missing when the query is not joined with the date time table
        val parseLongIfExist: (Int, Long) -> Long = { columnIndex, defaultValue ->
            if (columnIndex >= 0 && !cursor.isNull(columnIndex)) cursor.getLong(columnIndex) else defaultValue
        }

        // Missing or null epoch columns become 0, so events read without the date-time join carry
        // 0 as their exact start and end.
        val parseEpochSecond: (Int) -> Long = { columnIndex -> parseLongIfExist(columnIndex, 0L) }

        return CalendarEvent(
            id = cursor.getLong(idIndex),
            recurrenceId = cursor.getString(recurrenceIdIndex),
            originalCalId = cursor.getString(originalCalIdIndex),
            davEtag = cursor.getString(davEtagIndex),
            summary = cursor.getString(summaryIndex),
            isRepeatEvent = cursor.getInt(isRepeatEventIndex) > 0,
            repeatSetting = gson.fromJson(cursor.getString(repeatSettingIndex), CalendarEventRepeatSetting::class.java),
            color = cursor.getString(colorIndex),
            description = cursor.getString(descriptionIndex),
            participants = DataUtilities.parseJsonOfList(gson, cursor.getString(participantsIndex), CalendarEventParticipant::class.java),
            location = gson.fromJson(cursor.getString(locationIndex), CalendarEventLocation::class.java),
            attachments = DataUtilities.parseJsonOfList(gson, cursor.getString(attachmentsIndex), CalendarEventAttachment::class.java),
            fromSynoAppUrl = gson.fromJson(cursor.getString(fromSynoAppUrlIndex), CalendarEventSynoAppUrl::class.java),
            inviteStatus = CalendarInviteStatus.entries.find { it.value == cursor.getString(inviteStatusIndex) } ?: CalendarInviteStatus.UNKNOWN,
            icalUid = cursor.getString(icalUidIndex),
            ownerName = cursor.getString(ownerNameIndex),
            mainEpochSecondStart = parseEpochSecond(mainEpochStartIndex),
            mainEpochSecondEnd = parseEpochSecond(mainEpochEndIndex),
            repeatIndex = parseLongIfExist(repeatIndexIndex, 0L),
            notifySettingList = DataUtilities.parseJsonOfList(gson, cursor.getString(notifySettingIndex), CalendarNotifySetting::class.java),
            isVisible = cursor.getInt(isVisibleIndex) > 0,
            isAllDay = cursor.getInt(isAllDayIndex) > 0,
            timeZoneId = cursor.getString(timeZoneIndex),
            epochSecondStart = parseEpochSecond(exactEpochStartIndex),
            epochSecondEnd = parseEpochSecond(exactEpochEndIndex)
        )
    }

    /**
     * Returns null, leaving the event out of the summary, when its calendar is hidden, it is
     * invisible, it was declined, or its start falls on another date than dateFilter.
     */
    internal fun convertCursorToDailyBrief(cursor: Cursor, context: Context, dateFilter: LocalDate, forAllDay: Boolean): String? {
        val summaryIndex = cursor.getColumnIndex("summary")
        val startEpochSecondColumnIndex = cursor.getColumnIndex("exact_epoch_start")
        val isVisibleColumnIndex = cursor.getColumnIndex("is_visible")
        val inviteStatusColumnIndex = cursor.getColumnIndex("invite_status")
        val calendarIdColumnIndex = cursor.getColumnIndex("original_cal_id")

        val summary = cursor.getString(summaryIndex)
        val epochSecondStart = cursor.getLong(startEpochSecondColumnIndex)
        val isVisible = cursor.getInt(isVisibleColumnIndex) > 0
        val inviteStatus = CalendarInviteStatus.entries.find { it.value == cursor.getString(inviteStatusColumnIndex) } ?: CalendarInviteStatus.UNKNOWN
        val calendarId = cursor.getString(calendarIdColumnIndex)

        // With no user component every calendar counts as hidden, so no brief is produced.
        val isCalendarShown = App.getInstance().userComponent?.let {
            it.calendarManager().isCalendarShow(calendarId)
        } ?: false
        if (!isCalendarShown || !isVisible || inviteStatus == CalendarInviteStatus.DECLINED) {
            return null
        }
        // All-day starts are read in UTC to match how they are stored; timed starts use the device
        // zone. Example: a timed event at 23:30 on the previous local day fails the date check and
        // is dropped.
        val zoneId = if (forAllDay) ZoneOffset.UTC else ZoneId.systemDefault()
        val eventStartDateTime = DateTimeUtilities.getLocalDateTime(epochSecondStart, zoneId)
        if (eventStartDateTime.toLocalDate() != dateFilter) {
            return null
        }
        val timeString = if (forAllDay) {
            context.getString(R.string.all_day)
        } else {
            DateTimeUtilities.getTimeString(context, eventStartDateTime.toLocalTime())
        }
        // Example: summary "Standup" at nine in the morning yields "Standup (" plus the formatted
        // time and ")", while an all-day event shows the all_day string instead of a time.
        return "$summary ($timeString)"
    }

    /**
     * Exactly the columns convertCursorToAlarmSource reads; changing one side without the other
     * leaves an index of -1 there.
     */
    private val sAlarmSourceProjection = arrayOf(
        "identify_key",
        "exact_epoch_start",
        "exact_epoch_end",
        "is_all_day",
        "timezone",
        "notify_setting"
    )

    /**
     * Exactly the columns convertCursorToDailyBrief reads, including original_cal_id for the
     * calendar-shown check.
     */
    private val sDailyNotifyProjection = arrayOf("summary", "exact_epoch_start", "is_visible", "invite_status", "original_cal_id")
}
