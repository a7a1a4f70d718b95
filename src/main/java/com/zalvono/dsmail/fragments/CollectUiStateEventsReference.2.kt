package com.zalvono.dsmail.fragments

/**
 * Calls the fragment's collectUiStateEvents; suspends for as long as that collector runs.
 */
internal class CollectUiStateEventsReference(private val fragment: CalendarEventEditRepeatSettingFragment) {
    suspend operator fun invoke() {
        fragment.collectUiStateEvents()
    }
}
