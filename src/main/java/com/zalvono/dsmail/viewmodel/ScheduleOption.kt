/*
 * Wraps one schedule choice with its time and selection flag and turns it into display text: a
 * localized title chosen by type, and a formatted date-time detail.
 */
package com.zalvono.dsmail.viewmodel

import android.content.Context
import com.zalvono.dsmail.R
import com.zalvono.dsmail.util.time.DateTimeUtilities
import java.time.LocalDate
import java.time.LocalDateTime

data class ScheduleOption(
    val type: ScheduleType,
    val dateTime: LocalDateTime?,
    val isSelected: Boolean
) {
    fun getTitle(context: Context): String {
        return when (type) {
            ScheduleType.MORNING -> {
                // A time dated today picks the "this" wording; any other date, or a null time,
                // falls back to the "tomorrow" string.
                if (dateTime?.toLocalDate() == LocalDate.now()) {
                    context.getString(R.string.this_morning)
                } else {
                    context.getString(R.string.tomorrow_morning)
                }
            }

            ScheduleType.AFTERNOON -> {
                if (dateTime?.toLocalDate() == LocalDate.now()) {
                    context.getString(R.string.this_afternoon)
                } else {
                    context.getString(R.string.tomorrow_afternoon)
                }
            }

            ScheduleType.MONDAY_MORNING -> context.getString(R.string.monday_morning)
            ScheduleType.CUSTOM -> context.getString(R.string.custom_date_and_time)
        }
    }

    fun getDetail(context: Context): String {
        return dateTime?.let {
            // A null time yields an empty detail. The last flag passed to the formatter is true
            // only when the year differs from the current one.
            val isSameYear = it.year == LocalDate.now().year
            DateTimeUtilities.getDateTimeString(context, it, true, !isSameYear)
        }.orEmpty()
    }
}
