package com.zalvono.dsmail.providers.calendar

import android.database.Cursor

/**
 * Reads a long column from the cursor, or returns the default value when the column index is -1.
 */
internal class LongIfExistParser(
    private val cursor: Cursor,
) : (Int, Long) -> Long {
    override fun invoke(dataColumnIndex: Int, defaultValue: Long): Long {
        // getColumnIndex reports a missing column as -1, so that index means "absent" and the
        // default is used.
        return if (dataColumnIndex != -1) {
            cursor.getLong(dataColumnIndex)
        } else {
            defaultValue
        }
    }
}
