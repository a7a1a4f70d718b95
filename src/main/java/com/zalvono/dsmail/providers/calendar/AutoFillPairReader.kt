package com.zalvono.dsmail.providers.calendar

import android.database.Cursor

/**
 * A functional object that extract the input [Cursor] to combine two field into a [Pair].
 */
internal object AutoFillPairReader : (Cursor) -> Pair<String, String> {
    override fun invoke(cursor: Cursor): Pair<String, String> {
        // Both columns must be in the projection, because getColumnIndex returns -1 for a missing
        // one.
        val summaryColumnIdx = cursor.getColumnIndex("summary")
        val originalCalIdColumnIdx = cursor.getColumnIndex("original_cal_id")
        return Pair(cursor.getString(summaryColumnIdx), cursor.getString(originalCalIdColumnIdx))
    }
}
