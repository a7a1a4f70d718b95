package com.zalvono.dsmail.fragments

/**
 * Packages the fragment's collectLocation as a suspend () -> Unit for collectOnStarted.
 */
internal class LocationCollector(
    private val fragment: CalendarEventEditFragment,
) : suspend () -> Unit {
    override suspend fun invoke() = fragment.collectLocation()
}
