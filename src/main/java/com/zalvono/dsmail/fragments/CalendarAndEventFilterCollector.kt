/*
 * Wraps the fragment's calendar and event filter list collection as a suspend callable.
 */
package com.zalvono.dsmail.fragments

internal class CalendarAndEventFilterCollector(
    private val receiver: CalendarDrawerFragment,
) {
    suspend operator fun invoke() {
        receiver.collectCalendarAndEventFilterItemList()
    }
}
