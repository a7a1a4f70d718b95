/*
 * Cursor helpers for reading a nullable long by column name and for running code on the first row.
 */
package com.zalvono.dsmail.ext

import android.database.Cursor
import kotlin.io.use

/**
 * A missing column or an SQL NULL gives null.
 */
fun Cursor.getLongOrNull(columnName: String): Long? =
    getColumnIndex(columnName)
        .let { if (it < 0 || isNull(it)) null else getLong(it) }

inline fun Cursor?.useCursor(block: (Cursor) -> Unit) {
    // The cursor is closed afterwards, even when it is empty or the block throws. A null cursor
    // does nothing.
    this?.use { if (it.moveToFirst()) block(it) }
}
