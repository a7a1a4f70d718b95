package com.zalvono.dsmail.fragments

/**
 * Wraps the fragment's collectUiStateEvents as a suspend () -> Unit, the element type
 * collectOnStarted takes.
 */
internal class UiStateEventsCollector(
    private val fragment: CalendarEventEditFragment,
) : suspend () -> Unit {
    override suspend fun invoke() = fragment.collectUiStateEvents()
}
