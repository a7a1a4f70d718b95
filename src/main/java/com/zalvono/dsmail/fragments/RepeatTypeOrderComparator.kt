package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.model.calendar.data.CalendarEventRepeatSetting
import kotlin.comparisons.compareValues

// Orders UNKNOWN ahead of the known repeat types (false sorts before true).
class RepeatTypeOrderComparator<T> : Comparator<T> {
    /**
     * Casts both arguments, so anything but a repeat Type throws ClassCastException; known types
     * compare equal, keeping their relative order in stable sorts.
     */
    override fun compare(a: T, b: T): Int {
        return compareValues(
            (a as CalendarEventRepeatSetting.Type) != CalendarEventRepeatSetting.Type.UNKNOWN,
            (b as CalendarEventRepeatSetting.Type) != CalendarEventRepeatSetting.Type.UNKNOWN
        )
    }
}
