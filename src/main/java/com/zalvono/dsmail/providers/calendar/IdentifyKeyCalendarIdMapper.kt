/*
 * Reads the identify_key and original_cal_id columns of the cursor's current row into a pair, in
 * that order.
 */
package com.zalvono.dsmail.providers.calendar

import android.database.Cursor

internal val IdentifyKeyCalendarIdMapper: (Cursor) -> Pair<String, String> = {
    val identifyKeyIdx = it.getColumnIndex("identify_key")
    val originCalIdIdx = it.getColumnIndex("original_cal_id")

    Pair(it.getString(identifyKeyIdx), it.getString(originCalIdIdx))
}
