package com.zalvono.dsmail.fragments

/**
 * Delegates to the fragment's collectStartDateTime, matching the suspend () -> Unit collector
 * type.
 */
internal class StartDateTimeCollector(
    private val fragment: CalendarEventEditFragment,
) : suspend () -> Unit {
    override suspend fun invoke() = fragment.collectStartDateTime()
}
