package com.zalvono.dsmail.fragments

/**
 * Presents the fragment's collectNotification as a suspend () -> Unit collector object.
 */
internal class NotificationCollector(
    private val fragment: CalendarEventEditFragment,
) : suspend () -> Unit {
    override suspend fun invoke() = fragment.collectNotification()
}
