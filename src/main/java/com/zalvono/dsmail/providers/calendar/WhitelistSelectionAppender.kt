/*
 * Queries rows for one caller-supplied selection extended with an is_all_day condition, converts
 * each row and appends the results to a shared list, so repeated calls accumulate.
 */
package com.zalvono.dsmail.providers.calendar

import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.zalvono.dsmail.providers.common.CommonDbUtil

/**
 * Extends the given selection with the all day condition, queries the data and collects it into [result].
 */
internal class WhitelistSelectionAppender(
    private val isAllDay: Boolean,
    private val context: Context,
    private val uri: Uri,
    private val projection: Array<String>,
    private val sortOrder: String,
    private val result: MutableList<Any?>,
    private val convertCursorToData: (Cursor) -> Any?,
) : (String, Array<String>) -> Unit {
    override fun invoke(selection: String, selectionArgs: Array<String>) {
        // Copies keep the caller's selection and array unchanged.
        val updatedSelection = StringBuilder()
        val updatedSelectionArgs = mutableListOf<String>()

        updatedSelection.append(selection)
        updatedSelectionArgs.addAll(selectionArgs)

        CalendarEventUtils.appendSelection(
            updatedSelection,
            "is_all_day",
            isAllDay,
        )
        // This argument comes after the caller's arguments, so it binds to the last placeholder in
        // the selection.
        updatedSelectionArgs.add(1.toString())

        val results = CommonDbUtil.queryDataList(
            context,
            uri,
            projection,
            updatedSelection.toString(),
            updatedSelectionArgs.toTypedArray(),
            sortOrder,
            WhitelistDataListConverter(convertCursorToData),
        )
        // Appends rather than replaces, so results from earlier calls stay in result.
        result.addAll(results)
    }
}
