/*
 * Holds a title, description, all-day flag and a start and end date for a simple event, and
 * round-trips it through an Android Bundle with toBundle and fromBundle. The public date setters
 * move the opposite bound whenever start is no longer strictly before end. The constructor and
 * changeAllDay instead write both bounds through setDate, which skips that adjustment.
 */
package com.zalvono.dsmail.model.calendar.data

import android.os.Bundle
import com.zalvono.dsmail.util.time.DateUtilities
import java.util.Date

class SimpleDateEvent {

    val title: String
    var isAllDay = false
        private set
    var description = ""
        private set
    private var mDateStart = Date()
    private var mDateEnd = Date()

    constructor(strTitle: String, allDay: Boolean, start: Date, end: Date?) {
        this.title = strTitle
        this.isAllDay = allDay
        // A null end defaults to getDateShiftByHour(start, 1), while a given end is stored as is,
        // even one that is not after start.
        setDate(start, end ?: DateUtilities.getDateShiftByHour(start, 1))
    }

    var dateStart: Date
        get() = mDateStart
        set(dateStart) {
            mDateStart = dateStart
            // An all-day event derives the new end from modifiedDate(old end, new start), and a
            // timed one takes getDateShiftByHour of the new start.
            if (isOverlap) {
                mDateEnd = if (isAllDay) DateUtilities.modifiedDate(mDateEnd, dateStart) else DateUtilities.getDateShiftByHour(mDateStart, 1)
            }
        }

    var dateEnd: Date
        get() = mDateEnd
        set(dateEnd) {
            mDateEnd = dateEnd
            if (isOverlap) {
                // This mirrors the start setter: an all-day event rebuilds start from
                // modifiedDate, and a timed one shifts back from the new end by -1.
                mDateStart = if (isAllDay) DateUtilities.modifiedDate(mDateStart, dateEnd) else DateUtilities.getDateShiftByHour(mDateEnd, -1)
            }
        }

    /**
     * True when start equals or follows end, so setting both to the same instant also triggers the
     * setters' adjustment.
     */
    private val isOverlap: Boolean
        get() = !mDateStart.before(mDateEnd)

    private fun setDate(dateStart: Date, dateEnd: Date) {
        mDateStart = dateStart
        mDateEnd = dateEnd
    }

    /**
     * Both bounds are replaced by the all-day or default time constants through setDate, so no
     * overlap correction runs here.
     */
    fun changeAllDay(isAllDay: Boolean) {
        this.isAllDay = isAllDay
        val newDateStart: Date
        val newDateEnd: Date
        if (isAllDay) {
            newDateStart = DateUtilities.modifiedTime(mDateStart, DateUtilities.ALL_DAY_START_TIME)
            newDateEnd = DateUtilities.modifiedTime(mDateEnd, DateUtilities.ALL_DAY_END_TIME)
        } else {
            newDateStart = DateUtilities.modifiedTime(mDateStart, DateUtilities.DEFAULT_START_TIME)
            newDateEnd = DateUtilities.modifiedTime(mDateEnd, DateUtilities.DEFAULT_END_TIME)
        }
        setDate(newDateStart, newDateEnd)
    }

    fun addDescription(text: String) {
        description = text
    }

    fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString(BUNDLE_KEY__TITLE, title)
        bundle.putSerializable(BUNDLE_KEY__START_DATE, dateStart)
        bundle.putBoolean(BUNDLE_KEY__IS_ALL_DAY, isAllDay)
        bundle.putSerializable(BUNDLE_KEY__END_DATE, dateEnd)
        bundle.putString(BUNDLE_KEY__DESCRIPTION, description)
        return bundle
    }

    companion object {
        private const val BUNDLE_KEY__TITLE = "title"
        private const val BUNDLE_KEY__IS_ALL_DAY = "is_all_day"
        private const val BUNDLE_KEY__START_DATE = "start_date"
        private const val BUNDLE_KEY__END_DATE = "end_date"
        private const val BUNDLE_KEY__DESCRIPTION = "description"

        /**
         * Missing dates fall back to the current time and a missing title or description to an
         * empty string. Because the constructor does not adjust, a bundle without dates yields a
         * start and end created moments apart.
         */
        fun fromBundle(bundle: Bundle): SimpleDateEvent {
            val strTitle = bundle.getString(BUNDLE_KEY__TITLE, "")
            val dateStart = bundle.getSerializable(BUNDLE_KEY__START_DATE) as? Date ?: Date()
            val dateEnd = bundle.getSerializable(BUNDLE_KEY__END_DATE) as? Date ?: Date()
            val isAllDay = bundle.getBoolean(BUNDLE_KEY__IS_ALL_DAY, false)
            val description = bundle.getString(BUNDLE_KEY__DESCRIPTION, "")
            val simpleEvent = SimpleDateEvent(strTitle!!, isAllDay, dateStart, dateEnd)
            simpleEvent.addDescription(description!!)
            return simpleEvent
        }
    }
}
