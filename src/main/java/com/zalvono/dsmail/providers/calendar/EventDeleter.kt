/*
 * Deletes rows matching a selection from CalendarEventColumns.CONTENT_URI through
 * CalendarEventUtils.executeDelete, using the stored context.
 */
package com.zalvono.dsmail.providers.calendar

import android.content.Context

/**
 * Deleter for CalendarEventColumns.
 */
internal class EventDeleter(
    private val context: Context,
) : (String, Array<String>) -> Unit {
    override fun invoke(selection: String, selectionArgs: Array<String>) {
        // Only the target URI differs from DateTimeDeleter; selection and arguments pass through
        // as given.
        CalendarEventUtils.executeDelete(
            context,
            CalendarEventColumns.CONTENT_URI,
            selection,
            selectionArgs,
        )
    }
}
