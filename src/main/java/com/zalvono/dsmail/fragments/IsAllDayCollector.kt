package com.zalvono.dsmail.fragments

/**
 * Delegates invoke to the fragment's collectIsAllDay, giving a suspend () -> Unit collector.
 */
internal class IsAllDayCollector(
    private val fragment: CalendarEventEditFragment,
) : suspend () -> Unit {
    override suspend fun invoke() = fragment.collectIsAllDay()
}
