/*
 * Writes and reads calendar date-time rows through the content resolver, turning
 * IfCalendarDateTimeDbInfo into ContentValues on insert and cursor rows back into
 * CalendarDateTimeDbInfo on query. Lookups go either by identify key or by event id plus
 * recurrence id, using the URIs from CalendarDateTimeColumns. Both lookups hand the same cursor
 * converter to CommonDbUtil.queryData. Both directions take column names from
 * CalendarDateTimeColumns, so a written row reads back with the same fields.
 */
package com.zalvono.dsmail.providers.calendar

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import com.zalvono.dsmail.model.calendar.data.CalendarDateTimeDbInfo
import com.zalvono.dsmail.model.calendar.data.IfCalendarDateTimeDbInfo
import com.zalvono.dsmail.model.calendar.data.IfCalendarEventIdInfo
import com.zalvono.dsmail.providers.common.CommonDbUtil

object CalendarDateTimeUtils {

    /**
     * All rows go in one bulkInsert call; an empty list still makes the call with an empty array.
     */
    fun insertDateTimeList(context: Context, infoList: List<IfCalendarDateTimeDbInfo>) {
        val contentValuesList = infoList.map { convertToContentValues(it) }
        context.contentResolver.bulkInsert(CalendarDateTimeColumns.CONTENT_URI, contentValuesList.toTypedArray())
    }

    fun queryDateTimeDbInfo(context: Context, identifyKey: String): CalendarDateTimeDbInfo? {
        val contentUri = CalendarDateTimeColumns.getContentUri(identifyKey)
        return CommonDbUtil.queryData(context, contentUri) {
            convertCursorToDateTimeDbInfo(it)
        }
    }

    /**
     * The return type allows null, so callers must handle a missing row.
     */
    fun queryFirstDateTimeDbInfo(context: Context, idInfo: IfCalendarEventIdInfo): CalendarDateTimeDbInfo? {
        val contentUri = CalendarDateTimeColumns.getContentUriForFirst(idInfo)
        return CommonDbUtil.queryData(context, contentUri) {
            convertCursorToDateTimeDbInfo(it)
        }
    }

    private fun convertToContentValues(dateTimeInfo: IfCalendarDateTimeDbInfo): ContentValues {
        val contentValues = ContentValues()
        contentValues.put(CalendarDateTimeColumns.IDENTIFY_KEY, dateTimeInfo.identifyKey)
        contentValues.put(CalendarDateTimeColumns.EVENT_ID, dateTimeInfo.id)
        contentValues.put(CalendarDateTimeColumns.RECURRENCE_ID, dateTimeInfo.recurrenceId)
        contentValues.put(CalendarDateTimeColumns.EPOCH_SECOND_START, dateTimeInfo.epochSecondStart)
        contentValues.put(CalendarDateTimeColumns.EPOCH_SECOND_END, dateTimeInfo.epochSecondEnd)
        // The same six columns are read back in convertCursorToDateTimeDbInfo, so a column added
        // here must be added there too.
        contentValues.put(CalendarDateTimeColumns.REPEAT_INDEX, dateTimeInfo.repeatIndex)
        return contentValues
    }

    private fun convertCursorToDateTimeDbInfo(cursor: Cursor): CalendarDateTimeDbInfo {
        val identifyKeyColumnIdx = cursor.getColumnIndex(CalendarDateTimeColumns.IDENTIFY_KEY)
        val evtIdColumnIdx = cursor.getColumnIndex(CalendarDateTimeColumns.EVENT_ID)
        val recurrenceIdColumnIdx = cursor.getColumnIndex(CalendarDateTimeColumns.RECURRENCE_ID)
        val epochStartColumnIdx = cursor.getColumnIndex(CalendarDateTimeColumns.EPOCH_SECOND_START)
        val epochEndColumnIdx = cursor.getColumnIndex(CalendarDateTimeColumns.EPOCH_SECOND_END)
        val repeatIndexColumnIdx = cursor.getColumnIndex(CalendarDateTimeColumns.REPEAT_INDEX)

        // Arguments are positional: key, event id, recurrence id, start, end, repeat index;
        // swapping the two Long time columns would compile but mix up start and end.
        return CalendarDateTimeDbInfo(
            cursor.getString(identifyKeyColumnIdx)!!,
            cursor.getLong(evtIdColumnIdx),
            cursor.getString(recurrenceIdColumnIdx)!!,
            cursor.getLong(epochStartColumnIdx),
            cursor.getLong(epochEndColumnIdx),
            cursor.getLong(repeatIndexColumnIdx)
        )
    }
}
