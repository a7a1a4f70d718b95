package com.zalvono.dsmail.fragments

/**
 * Exposes collectTimeZone on the fragment as a launchable suspend () -> Unit value.
 */
internal class TimeZoneCollector(
    private val fragment: CalendarEventEditFragment,
) : suspend () -> Unit {
    override suspend fun invoke() = fragment.collectTimeZone()
}
