/*
 * Wraps the fragment's display-mode collection as a suspend callable object.
 */
package com.zalvono.dsmail.fragments

internal class DisplayModeCollector(
    private val receiver: CalendarDrawerFragment,
) {
    suspend operator fun invoke() {
        receiver.collectDisplayMode()
    }
}
