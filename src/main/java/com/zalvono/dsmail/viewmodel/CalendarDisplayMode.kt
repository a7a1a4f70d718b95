/*
 * Maps each calendar drawer preference string to a display mode and the FireBaseEvent view type
 * paired with it, and looks modes up by that string.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.model.firebase.FireBaseEvent

enum class CalendarDisplayMode(
    val preferenceValue: String,
    val calendarViewType: FireBaseEvent.CalendarViewType,
) {
    AGENDA_VIEW("drawer_agenda_view", FireBaseEvent.CalendarViewType.AGENDA),
    DAY_VIEW("drawer_day_view", FireBaseEvent.CalendarViewType.DAY),
    MONTH_VIEW("drawer_month_view", FireBaseEvent.CalendarViewType.MONTH);

    companion object {
        /**
         * A null or unmatched value returns MONTH_VIEW instead of failing, so an unset preference
         * opens the month view.
         */
        fun fromPreferenceValue(value: String?): CalendarDisplayMode =
            values().firstOrNull { it.preferenceValue == value }
                ?: MONTH_VIEW
    }
}
