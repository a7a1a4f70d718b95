/*
 * Wraps HostCalendarFragment.collectCurrentMonthEventDate as a suspend () -> Unit, such as the
 * collector lists collectUiStatesScope takes.
 */
package com.zalvono.dsmail.fragments

/** Reference to [HostCalendarFragment.collectCurrentMonthEventDate]. */
internal class CollectCurrentMonthEventDateRef(private val fragment: HostCalendarFragment) :
    suspend () -> Unit {
    override suspend fun invoke() =
        fragment.collectCurrentMonthEventDate()
}
