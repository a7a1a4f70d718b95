package com.zalvono.dsmail.fragments

/**
 * Turns the fragment's collectEventColorInfo into a plain suspend () -> Unit callable.
 */
internal class EventColorInfoCollector(
    private val fragment: CalendarEventEditFragment,
) : suspend () -> Unit {
    override suspend fun invoke() = fragment.collectEventColorInfo()
}
