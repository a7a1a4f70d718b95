/*
 * Wraps HostCalendarFragment.collectDisplayMode as a suspend () -> Unit that can be passed as a
 * collector.
 */
package com.zalvono.dsmail.fragments

/** Reference to [HostCalendarFragment.collectDisplayMode]. */
internal class CollectDisplayModeRef(private val fragment: HostCalendarFragment) : suspend () -> Unit {
    override suspend fun invoke() = fragment.collectDisplayMode()
}
