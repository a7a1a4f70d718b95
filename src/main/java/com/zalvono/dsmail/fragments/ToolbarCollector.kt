package com.zalvono.dsmail.fragments

/**
 * Turns the fragment's collectToolbar into a suspend () -> Unit for collector lists.
 */
internal class ToolbarCollector(
    private val fragment: CalendarEventEditFragment,
) : suspend () -> Unit {
    override suspend fun invoke() = fragment.collectToolbar()
}
