/*
 * Builds a nullable daily brief string from one cursor row for a fixed context and date.
 */
package com.zalvono.dsmail.providers.calendar

import android.content.Context
import android.database.Cursor
import java.time.LocalDate

/**
 * Daily brief converter for events that are not all day.
 */
internal class DailyNonAllDayBriefConverter(
    private val context: Context,
    private val date: LocalDate,
) : (Cursor) -> String? {
    override fun invoke(dataCursor: Cursor): String? {
        // The literal false selects the non-all-day variant; otherwise the same as the all-day
        // converter.
        return CalendarEventUtils.convertCursorToDailyBrief(
            dataCursor,
            context,
            date,
            false,
        )
    }
}
