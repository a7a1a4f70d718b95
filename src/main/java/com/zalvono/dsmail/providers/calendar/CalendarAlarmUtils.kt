/*
 * Keeps the calendar notification table in step with events. Alarm sources from CalendarEventUtils
 * are expanded into notify rows, filtered to future times and bulk-inserted under
 * CalendarNotifyColumns. replaceAlarmsOfEvent and the all-day refresh read sources, delete old
 * rows and reinsert while holding CalendarEventUtils.eventTableLock, so other holders of that lock
 * see the three steps as one. computeAlarmInfoList first rebuilds all-day rows if the default time
 * zone changed, then deletes past rows, and only then reads the rest into CalendarLocalAlarmInfo
 * objects. One shared Gson instance parses the stored location JSON.
 */
package com.zalvono.dsmail.providers.calendar

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import com.google.gson.Gson
import com.zalvono.dsmail.model.calendar.data.CalendarEventLocation
import com.zalvono.dsmail.model.calendar.data.CalendarEventTimeInfo
import com.zalvono.dsmail.model.calendar.data.IfCalendarEventIdInfo
import com.zalvono.dsmail.model.calendar.notify.CalendarAlarmHelper
import com.zalvono.dsmail.model.calendar.notify.CalendarAlarmSource
import com.zalvono.dsmail.model.calendar.notify.CalendarLocalAlarmInfo
import com.zalvono.dsmail.model.calendar.notify.CalendarNotifyInfoForDb
import com.zalvono.dsmail.providers.common.CommonDbUtil
import com.zalvono.dsmail.util.time.TimeUtil

import java.util.TimeZone

object CalendarAlarmUtils {

    const val ALARM_REGISTER_LIMIT = 60

    private val gson = Gson()

    fun insertAlarms(
        context: Context,
        alarmSources: List<CalendarAlarmSource>
    ) {
        // Each source may yield zero or more rows, and all of them are gathered before any
        // filtering.
        val alarmDbInfoList = mutableListOf<CalendarNotifyInfoForDb>()
        alarmSources.forEach { source ->
            val infoList = source.computeNotifyInfo()
            alarmDbInfoList.addAll(infoList)
        }

        // Only alarms that are still in the future are stored
        val validAlarmDbInfoList = alarmDbInfoList.filter { info ->
            val alarmTimestamp = info.epochMilliSeconds
            // The clock is read per row and the comparison is strict, so a row at 1000 ms checked
            // at 1000 ms is dropped.
            val currentTimestamp = TimeUtil.getCurrentTimeMillis()
            alarmTimestamp > currentTimestamp
        }
        // The provider call is skipped when nothing remains, for example when every computed time
        // has already passed.
        if (validAlarmDbInfoList.isNotEmpty()) {
            val contentValuesList = validAlarmDbInfoList.map { convertNotifyInfoToContentValues(it) }
            context.contentResolver.bulkInsert(CalendarNotifyColumns.CONTENT_URI, contentValuesList.toTypedArray())
        }
    }

    /**
     * Sources are read before the delete so the new rows come from the event's current data; the
     * lock keeps other holders from changing the event table between read, delete and insert.
     */
    fun replaceAlarmsOfEvent(context: Context, eventIdInfo: IfCalendarEventIdInfo) {
        synchronized(CalendarEventUtils.eventTableLock) {
            val alarmSources = CalendarEventUtils.queryAlarmSourcesByEvent(context, eventIdInfo)
            context.contentResolver.delete(CalendarNotifyColumns.getContentUriByEvent(eventIdInfo), null, null)
            insertAlarms(context, alarmSources)
        }
    }

    /**
     * Refresh and cleanup run before the query so the list reflects the current zone; dsAccountId
     * is not read from the table but copied into every result.
     */
    fun computeAlarmInfoList(context: Context, dsAccountId: String): List<CalendarLocalAlarmInfo> {
        updateAllDayAlarmTimestamp(context)
        clearExpiredAlarms(context)
        return CommonDbUtil.queryDataList(context, CalendarNotifyColumns.CONTENT_URI) {
            convertCursorToAlarmInfo(it, dsAccountId)
        }
    }

    // All-day alarms depend on the default time zone, so they are rebuilt when it changes
    @Synchronized
    private fun updateAllDayAlarmTimestamp(context: Context) {
        // The object-level lock makes concurrent callers compare, rebuild and store one at a time,
        // so a second caller finds the stored zone already matching and returns.
        val currentTimeZone = TimeZone.getDefault().id
        if (currentTimeZone == CalendarAlarmHelper.getTimeZoneForAllDay()) {
            return
        }

        synchronized(CalendarEventUtils.eventTableLock) {
            val alarmSources = CalendarEventUtils.queryAllDayAlarmSources(context)
            // With no all-day sources, old all-day rows stay untouched, but the new zone is still
            // recorded below.
            if (alarmSources.isNotEmpty()) {
                context.contentResolver.delete(CalendarNotifyColumns.getContentUriForAllDay(), null, null)
                insertAlarms(context, alarmSources)
            }
        }
        // The zone is saved only after the rebuild, so an exception above leaves the old value and
        // the next call tries again.
        CalendarAlarmHelper.setTimeZoneForAllDay(currentTimeZone)
    }

    private fun clearExpiredAlarms(context: Context) {
        val currentTimestamp = TimeUtil.getCurrentTimeMillis()
        context.contentResolver.let { contentResolver ->
            val whereClause = "notify_timestamp<$currentTimestamp"
            contentResolver.delete(CalendarNotifyColumns.CONTENT_URI, whereClause, null)
        }
    }


    private fun convertNotifyInfoToContentValues(notifyInfoForDb: CalendarNotifyInfoForDb): ContentValues {
        val contentValues = ContentValues()
        contentValues.put("event_identify_key", notifyInfoForDb.eventIdentifyKey)
        contentValues.put("notify_timestamp", notifyInfoForDb.epochMilliSeconds)
        // The enum is stored by its name.
        contentValues.put("notify_type", notifyInfoForDb.type.name)
        return contentValues
    }

    private fun convertCursorToAlarmInfo(cursor: Cursor, dsAccountId: String): CalendarLocalAlarmInfo {
        // Columns are looked up by name, and the cursor must carry event fields such as evt_id and
        // event_summary next to notify_timestamp, none of which insertAlarms writes.
        val evtIdColumnIdx = cursor.getColumnIndex("evt_id")
        val recurrenceIdColumnIdx = cursor.getColumnIndex("recurrence_id")
        val notifyTimestampColumnIdx = cursor.getColumnIndex("notify_timestamp")
        val eventEpochStartColumnIdx = cursor.getColumnIndex("event_epoch_start")
        val eventEpochEndColumnIdx = cursor.getColumnIndex("event_epoch_end")
        val isAllDayColumnIdx = cursor.getColumnIndex("is_all_day")
        val timezoneColumnIdx = cursor.getColumnIndex("timezone")
        val eventSummaryColumnIdx = cursor.getColumnIndex("event_summary")
        val eventLocationColumnIdx = cursor.getColumnIndex("event_location")

        val eventId = cursor.getLong(evtIdColumnIdx)
        val recurrenceId = cursor.getString(recurrenceIdColumnIdx)
        val notifyTimestamp = cursor.getLong(notifyTimestampColumnIdx)
        val eventEpochStart = cursor.getLong(eventEpochStartColumnIdx)
        val eventEpochEnd = cursor.getLong(eventEpochEndColumnIdx)
        // Any positive value counts as all-day; 0 or a negative value gives false.
        val isAllDay = cursor.getInt(isAllDayColumnIdx) > 0
        val timezone = cursor.getString(timezoneColumnIdx)
        val eventSummary = cursor.getString(eventSummaryColumnIdx)
        val eventLocationJson = cursor.getString(eventLocationColumnIdx)

        val eventTimeInfo = CalendarEventTimeInfo(eventEpochStart, eventEpochEnd, isAllDay, timezone!!)
        // The location is stored as JSON, and only its name is passed on.
        val eventLocation = gson.fromJson(eventLocationJson, CalendarEventLocation::class.java)
        val locationString = eventLocation.name

        return CalendarLocalAlarmInfo(dsAccountId, eventId, recurrenceId!!, notifyTimestamp, eventTimeInfo, eventSummary!!, locationString)
    }
}
