/*
 * Wraps the fragment's collectCalendar as a suspend () -> Unit, the element type collectOnStarted
 * takes.
 */
package com.zalvono.dsmail.fragments

internal class CalendarCollector(
    private val fragment: CalendarEventEditFragment,
) : suspend () -> Unit {
    override suspend fun invoke() = fragment.collectCalendar()
}
