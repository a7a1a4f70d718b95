package com.zalvono.dsmail.fragments

/**
 * Adapts the fragment's collectSavable into a suspend () -> Unit for collectOnStarted.
 */
internal class SavableCollector(
    private val fragment: CalendarEventEditFragment,
) : suspend () -> Unit {
    override suspend fun invoke() = fragment.collectSavable()
}
