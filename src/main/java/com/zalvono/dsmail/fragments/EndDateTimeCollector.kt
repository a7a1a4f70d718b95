package com.zalvono.dsmail.fragments

/**
 * Adapts the fragment's collectEndDateTime into a suspend () -> Unit value that collectOnStarted
 * can launch.
 */
internal class EndDateTimeCollector(
    private val fragment: CalendarEventEditFragment,
) : suspend () -> Unit {
    override suspend fun invoke() = fragment.collectEndDateTime()
}
