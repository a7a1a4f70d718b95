/*
 * Wraps HostCalendarFragment.collectSelectedCalendarItem as a suspend () -> Unit, such as the
 * collector lists collectUiStatesScope takes.
 */
package com.zalvono.dsmail.fragments

/** Reference to [HostCalendarFragment.collectSelectedCalendarItem]. */
internal class CollectSelectedCalendarItemRef(private val fragment: HostCalendarFragment) :
    suspend () -> Unit {
    override suspend fun invoke() =
        fragment.collectSelectedCalendarItem()
}
