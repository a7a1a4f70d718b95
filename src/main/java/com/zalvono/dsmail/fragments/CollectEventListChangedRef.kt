/*
 * Wraps HostCalendarFragment.collectEventListChanged as a suspend () -> Unit, such as the
 * collector lists collectUiStatesScope takes.
 */
package com.zalvono.dsmail.fragments

/** Reference to [HostCalendarFragment.collectEventListChanged]. */
internal class CollectEventListChangedRef(private val fragment: HostCalendarFragment) :
    suspend () -> Unit {
    override suspend fun invoke() =
        fragment.collectEventListChanged()
}
