/*
 * Invoking this object suspends while the fragment's collectEditableEndCount runs.
 */
package com.zalvono.dsmail.fragments

internal class CollectEditableEndCountReference(private val fragment: CalendarEventEditRepeatSettingFragment) {
    suspend operator fun invoke() {
        fragment.collectEditableEndCount()
    }
}
