/*
 * Invoking this object suspends while the fragment's collectEditableInterval runs.
 */
package com.zalvono.dsmail.fragments

internal class CollectEditableIntervalReference(private val fragment: CalendarEventEditRepeatSettingFragment) {
    suspend operator fun invoke() {
        fragment.collectEditableInterval()
    }
}
