/*
 * Wraps the fragment's UI-state event collection as a suspend callable object.
 */
package com.zalvono.dsmail.fragments

internal class UiStateEventsCollector(
    private val receiver: CalendarDrawerFragment,
) {
    suspend operator fun invoke() {
        receiver.collectUiStateEvents()
    }
}
