/*
 * Invoking this object suspends while the fragment's collectRepeatSetting runs.
 */
package com.zalvono.dsmail.fragments

internal class CollectRepeatSettingReference(private val fragment: CalendarEventEditRepeatSettingFragment) {
    suspend operator fun invoke() {
        fragment.collectRepeatSetting()
    }
}
