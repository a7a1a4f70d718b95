/*
 * Wraps receiver.collectLoading() as a suspend () -> Unit value, running it on each invoke.
 */
package com.zalvono.dsmail.fragments

internal class CollectLoadingFunction(
    private val receiver: CalendarMonthViewFragment
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        receiver.collectLoading()
    }
}
