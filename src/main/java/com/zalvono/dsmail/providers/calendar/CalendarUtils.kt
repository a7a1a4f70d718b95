/*
 * Keeps the content provider's calendar rows in sync with a given list of CalendarItem objects,
 * and reads them back. replaceCalendars compares originalId values: items not yet stored are
 * inserted, stored ones are updated, and stored ids missing from the list are deleted, all in one
 * batch through CommonDbUtil. Alarm scheduling runs afterwards. convertToContentValues and
 * convertCursorToCalendar are the two directions of one column mapping, so a column added to one
 * must be added to the other. updateState and getWeekFields are independent helpers.
 */
package com.zalvono.dsmail.providers.calendar

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import com.zalvono.dsmail.model.calendar.data.CalendarItem
import com.zalvono.dsmail.model.calendar.notify.CalendarAlarmHelper
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.providers.common.CommonDbUtil
import java.time.temporal.WeekFields

object CalendarUtils {
    /**
     * Compare calendar list and insert, update, delete depends on the comparison result
     *
     * @param calendarList calendar list to keep in the provider
     */
    fun replaceCalendars(context: Context, calendarList: Collection<CalendarItem>) {
        // Reads only the stored original_cal_id values; the list is turned into a set so
        // membership checks below are constant time.
        val currentCalList = queryCalendarOriginalIdList(context)
        val currentCalSet = currentCalList.toSet()
        val targetCalSet = calendarList.map { it.originalId }.toSet()

        // Example: provider holds {A, B} and the list holds B and C, so C is inserted, B is
        // updated and A is deleted. Two list items sharing one new originalId would both land in
        // the insert list.
        val tobeInsertedCalendars = calendarList.filter { !currentCalSet.contains(it.originalId) }
        val tobeUpdatedCalendars = calendarList.filter { currentCalSet.contains(it.originalId) }
        // Set difference of stored ids minus requested ids, so every stored id absent from
        // calendarList is removed.
        val tobeDeletedCalendarIds = currentCalSet - targetCalSet

        replaceCalendars(context, tobeInsertedCalendars, tobeUpdatedCalendars, tobeDeletedCalendarIds)
        // applyOperations logs and swallows batch failures, so alarms are rescheduled even when
        // the batch did not apply.
        CalendarAlarmHelper.scheduleAlarms(context)
    }

    /**
     * Update calendar in the provider
     */
    private fun replaceCalendars(context: Context, toBeInsertedCalendars: List<CalendarItem>,
                                 toBeUpdatedCalendars: List<CalendarItem>,
                                 toBeDeletedCalendarIds: Set<String>) {
        val insertOps = toBeInsertedCalendars.map {
            ContentProviderOperation.newInsert(CalendarColumns.CONTENT_URI).withValues(convertToContentValues(it)).build()
        }
        val updateOps = toBeUpdatedCalendars.map {
            ContentProviderOperation.newUpdate(CalendarColumns.getContentUri(it.originalId)).withValues(convertToContentValues(it)).build()
        }
        val deleteOps = toBeDeletedCalendarIds.map {
            ContentProviderOperation.newDelete(CalendarColumns.getContentUri(it)).build()
        }

        // The three id groups are disjoint (inserts are new ids, deletes are stored ids not
        // requested, updates are stored and requested), so their order inside the single batch has
        // no effect on the result.
        val ops = ArrayList<ContentProviderOperation>().apply {
            addAll(insertOps)
            addAll(updateOps)
            addAll(deleteOps)
        }
        CommonDbUtil.applyOperations(context, ops)
    }

    /**
     * Update calendar item
     */
    fun updateState(context: Context, originalId: String, show: Boolean) {
        val contentUri = CalendarColumns.getContentUri(originalId)
        val contentValues = ContentValues()
        // The flag is inverted: show = true stores is_hidden_in_cal = false. Only this column is
        // touched, and unlike replaceCalendars no alarms are rescheduled here.
        contentValues.put("is_hidden_in_cal", !show)
        context.contentResolver.update(contentUri, contentValues, null, null)
    }

    /**
     * Get week fields of the first day of week and minimum days in first week.
     */
    fun getWeekFields(): WeekFields = WeekFields.of(PreferenceUtilities.getWeekStart(), WeekFields.ISO.minimalDaysInFirstWeek)

    /**
     * Query all calendar id list in the db provider
     */
    private fun queryCalendarOriginalIdList(context: Context): List<String> {
        val projection = arrayOf("original_cal_id")
        return CommonDbUtil.queryDataList(context, CalendarColumns.CONTENT_URI, projection) {
            it.getString(it.getColumnIndex("original_cal_id"))
        }
    }

    /**
     * Return all calendar list from provider
     */
    fun queryCalendarList(context: Context): List<CalendarItem> =
        CommonDbUtil.queryDataList(context, CalendarColumns.CONTENT_URI) { convertCursorToCalendar(it) }

    /**
     * Transform the calendar object to ContentValues object for provider use.
     */
    private fun convertToContentValues(calendar: CalendarItem): ContentValues {
        val contentValues = ContentValues()
        contentValues.put("original_cal_id", calendar.originalId)
        contentValues.put("cal_id", calendar.calId)
        contentValues.put("display_name", calendar.displayName)
        // Color is written and read back as a string.
        contentValues.put("color", calendar.color)
        contentValues.put("privilege", calendar.calPrivilege)
        // Booleans are stored through ContentValues.put(Boolean); convertCursorToCalendar reads
        // them back as integers, treating any value above zero as true.
        contentValues.put("is_notify_enabled", calendar.isNotifyEnabled)
        contentValues.put("is_hidden_in_list", calendar.isHiddenInList)
        contentValues.put("is_hidden_in_cal", calendar.isHiddenInCal)
        contentValues.put("is_default", calendar.isDefaultCalendar)
        return contentValues
    }

    /**
     * Transform the calendar from the provider cursor
     */
    internal fun convertCursorToCalendar(cursor: Cursor): CalendarItem {
        val idxOriginalId           = cursor.getColumnIndex("original_cal_id")
        val idxCalId                = cursor.getColumnIndex("cal_id")
        val idxDisplayName          = cursor.getColumnIndex("display_name")
        val idxColor                = cursor.getColumnIndex("color")
        val idxPrivilege            = cursor.getColumnIndex("privilege")
        val idxIsNotifyEnabled      = cursor.getColumnIndex("is_notify_enabled")
        val idxIsHiddenInList       = cursor.getColumnIndex("is_hidden_in_list")
        val idxIsHiddenInCalendar   = cursor.getColumnIndex("is_hidden_in_cal")
        val idxIsDefaultCalendar    = cursor.getColumnIndex("is_default")

        val originalId = cursor.getString(idxOriginalId)
        val calId = cursor.getString(idxCalId)
        val displayName = cursor.getString(idxDisplayName)
        val color = cursor.getString(idxColor)
        val privilege = cursor.getString(idxPrivilege)
        val isNotifyEnabled = cursor.getInt(idxIsNotifyEnabled) > 0
        val isHiddenInList = cursor.getInt(idxIsHiddenInList) > 0
        val isHiddenInCalendar = cursor.getInt(idxIsHiddenInCalendar) > 0
        val isDefaultCalendar = cursor.getInt(idxIsDefaultCalendar) > 0
        // The arguments are positional and ordered differently from the reads above (calId before
        // originalId, visibility flags before isNotifyEnabled), so this call must match
        // CalendarItem's constructor order exactly.
        return CalendarItem(calId, originalId, privilege, displayName, color, isDefaultCalendar, isHiddenInList, isHiddenInCalendar,isNotifyEnabled)
    }
}
