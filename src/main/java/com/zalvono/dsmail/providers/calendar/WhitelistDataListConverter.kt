package com.zalvono.dsmail.providers.calendar

import android.database.Cursor

/**
 * Delegates the conversion of a cursor row to the given converter.
 */
internal class WhitelistDataListConverter(
    private val convertCursorToData: (Cursor) -> Any?,
) : (Cursor) -> Any? {
    override fun invoke(cursor: Cursor): Any? {
        // Returns whatever the wrapped converter returns, null included.
        return convertCursorToData(cursor)
    }
}
