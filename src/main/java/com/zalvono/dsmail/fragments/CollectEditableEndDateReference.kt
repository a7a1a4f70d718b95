/*
 * Invoking this object suspends while the fragment's collectEditableEndDate runs.
 */
package com.zalvono.dsmail.fragments

internal class CollectEditableEndDateReference(private val fragment: CalendarEventEditRepeatSettingFragment) {
    suspend operator fun invoke() {
        fragment.collectEditableEndDate()
    }
}
