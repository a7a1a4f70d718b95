/*
 * Builds a nullable daily brief string from one cursor row for a fixed context and date.
 */
package com.zalvono.dsmail.providers.calendar

import android.content.Context
import android.database.Cursor
import java.time.LocalDate

/**
 * Daily brief converter for all day events.
 */
internal class DailyAllDayBriefConverter(
    private val context: Context,
    private val date: LocalDate,
) : (Cursor) -> String? {
    override fun invoke(dataCursor: Cursor): String? {
        // The literal true selects the all-day variant of the shared brief conversion.
        return CalendarEventUtils.convertCursorToDailyBrief(
            dataCursor,
            context,
            date,
            true,
        )
    }
}
