/*
 * Reads the current row's id column as a Long.
 */
package com.zalvono.dsmail.providers.calendar

import android.database.Cursor

internal val UniqueLocalEventIdMapper: (Cursor) -> Long = {
    val idColumnIndex = it.getColumnIndex("id")
    it.getLong(idColumnIndex)
}
