/*
 * Supplier that returns the time zone list straight from the calendar preference utilities on each
 * call.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.model.calendar.CalendarPreferenceUtils

internal object CalendarEventEditServerTimeZoneList : () -> Collection<String> {
    override fun invoke(): Collection<String> = CalendarPreferenceUtils.getTimeZoneList()
}
