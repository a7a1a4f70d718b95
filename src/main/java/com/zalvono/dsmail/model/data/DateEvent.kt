/*
 * Holds an event title, an all-day flag and a start/end range, and round-trips them through a
 * Bundle. The dateStart and dateEnd setters keep start before end: when a new value leaves start
 * not before end, the other bound is moved, by a DateUtilities helper for all-day events or by one
 * hour otherwise. changeAllDay resets both times to the all-day or default times for the new mode.
 */
package com.zalvono.dsmail.model.data

import android.os.Bundle
import com.zalvono.dsmail.util.DateUtilities
import java.util.Date

class DateEvent(strTitle: String, allDay: Boolean, start: Date, end: Date?) {

    companion object {
        private const val BUNDLE_KEY__TITLE = "title"
        private const val BUNDLE_KEY__START_DATE = "start_date"
        private const val BUNDLE_KEY__END_DATE = "end_date"
        private const val BUNDLE_KEY__IS_ALL_DAY = "is_all_day"

        fun fromBundle(bundle: Bundle): DateEvent {
            val strTitle = bundle.getString(BUNDLE_KEY__TITLE, "")
            val start = (bundle.getSerializable(BUNDLE_KEY__START_DATE) as? Date) ?: Date()
            // A missing end falls back to now rather than null, so the constructor's one-hour
            // default never applies on this path.
            val end = (bundle.getSerializable(BUNDLE_KEY__END_DATE) as? Date) ?: Date()
            val allDay = bundle.getBoolean(BUNDLE_KEY__IS_ALL_DAY, false)
            return DateEvent(strTitle, allDay, start, end)
        }
    }

    val title: String
    var isAllDay: Boolean = false
        private set
    private var mDateStart = Date()
    private var mDateEnd = Date()

    init {
        title = strTitle
        // With no end given the event lasts one hour, e.g. a 10:00 start ends at 11:00; setDate
        // stores both without the overlap checks.
        val end = end ?: DateUtilities.getDateShiftByHour(start, 1)
        setDate(start, end)
        isAllDay = allDay
    }

    var dateStart: Date
        get() = mDateStart
        set(date) {
            this.mDateStart = date
            // Example: with end at 11:00, setting start to 12:00 on a timed event moves end to
            // 13:00.
            if (isOverlap) {
                if (isAllDay) {
                    this.mDateEnd = DateUtilities.modifiedDate(mDateEnd, date)
                } else {
                    this.mDateEnd = DateUtilities.getDateShiftByHour(mDateStart, 1)
                }
            }
        }

    var dateEnd: Date
        get() = mDateEnd
        set(date) {
            this.mDateEnd = date
            if (isOverlap) {
                if (isAllDay) {
                    this.mDateStart = DateUtilities.modifiedDate(mDateStart, date)
                } else {
                    this.mDateStart = DateUtilities.getDateShiftByHour(mDateEnd, -1)
                }
            }
        }

    private val isOverlap: Boolean
        get() {
            // Equal start and end also count as an overlap.
            return !mDateStart.before(mDateEnd)
        }

    private fun setDate(dateStart: Date, dateEnd: Date) {
        this.mDateStart = dateStart
        this.mDateEnd = dateEnd
    }

    fun changeAllDay(isAllDay: Boolean) {
        this.isAllDay = isAllDay

        val newStart: Date
        val newEnd: Date
        if (isAllDay) {
            // All Day
            newStart = DateUtilities.modifiedTime(mDateStart, DateUtilities.ALL_DAY_START_TIME)
            newEnd = DateUtilities.modifiedTime(mDateEnd, DateUtilities.ALL_DAY_END_TIME)
        } else {
            // Not All Day
            newStart = DateUtilities.modifiedTime(mDateStart, DateUtilities.DEFAULT_START_TIME)
            newEnd = DateUtilities.modifiedTime(mDateEnd, DateUtilities.DEFAULT_END_TIME)
        }
        // setDate skips the overlap adjustment, so the computed times are stored as they are.
        setDate(newStart, newEnd)

    }

    fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString(BUNDLE_KEY__TITLE, title)
        bundle.putSerializable(BUNDLE_KEY__START_DATE, dateStart)
        bundle.putBoolean(BUNDLE_KEY__IS_ALL_DAY, isAllDay)
        bundle.putSerializable(BUNDLE_KEY__END_DATE, dateEnd)
        return bundle
    }
}
