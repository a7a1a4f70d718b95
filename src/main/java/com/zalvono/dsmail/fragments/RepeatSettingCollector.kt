package com.zalvono.dsmail.fragments

/**
 * Forwards each invoke call to the fragment's collectRepeatSetting as a suspend () -> Unit.
 */
internal class RepeatSettingCollector(
    private val fragment: CalendarEventEditFragment,
) : suspend () -> Unit {
    override suspend fun invoke() = fragment.collectRepeatSetting()
}
