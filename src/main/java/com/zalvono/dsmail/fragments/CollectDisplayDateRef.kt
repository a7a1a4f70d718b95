/*
 * Wraps HostCalendarFragment.collectDisplayDate as a suspend () -> Unit that can be passed as a
 * collector.
 */
package com.zalvono.dsmail.fragments

/** Reference to [HostCalendarFragment.collectDisplayDate]. */
internal class CollectDisplayDateRef(private val fragment: HostCalendarFragment) : suspend () -> Unit {
    override suspend fun invoke() = fragment.collectDisplayDate()
}
