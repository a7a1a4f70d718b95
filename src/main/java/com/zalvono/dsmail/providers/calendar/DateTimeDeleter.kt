/*
 * Deletes rows matching a selection from CalendarDateTimeColumns.CONTENT_URI through
 * CalendarEventUtils.executeDelete, using the stored context.
 */
package com.zalvono.dsmail.providers.calendar

import android.content.Context

/**
 * Deleter for CalendarDateTimeColumns.
 */
internal class DateTimeDeleter(
    private val context: Context,
) : (String, Array<String>) -> Unit {
    override fun invoke(selection: String, selectionArgs: Array<String>) {
        // Selection and arguments pass through unchanged, so each argument binds to a placeholder
        // in the selection.
        CalendarEventUtils.executeDelete(
            context,
            CalendarDateTimeColumns.CONTENT_URI,
            selection,
            selectionArgs,
        )
    }
}
