package com.zalvono.dsmail.fragments

/**
 * Wraps the fragment's collectSummary so it can be passed as a suspend () -> Unit.
 */
internal class SummaryCollector(
    private val fragment: CalendarEventEditFragment,
) : suspend () -> Unit {
    override suspend fun invoke() = fragment.collectSummary()
}
