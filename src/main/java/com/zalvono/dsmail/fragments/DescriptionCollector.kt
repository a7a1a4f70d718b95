package com.zalvono.dsmail.fragments

/**
 * Exposes the fragment's collectDescription as a suspend () -> Unit for collector lists.
 */
internal class DescriptionCollector(
    private val fragment: CalendarEventEditFragment,
) : suspend () -> Unit {
    override suspend fun invoke() = fragment.collectDescription()
}
