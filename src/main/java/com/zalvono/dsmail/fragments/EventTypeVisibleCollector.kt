package com.zalvono.dsmail.fragments

/**
 * Wraps collectEventTypeVisible on the fragment so it fits a List<suspend () -> Unit>.
 */
internal class EventTypeVisibleCollector(
    private val fragment: CalendarEventEditFragment,
) : suspend () -> Unit {
    override suspend fun invoke() = fragment.collectEventTypeVisible()
}
