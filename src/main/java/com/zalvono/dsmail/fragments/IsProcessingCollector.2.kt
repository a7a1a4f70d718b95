package com.zalvono.dsmail.fragments

/**
 * Invoking this suspends in the fragment's collectIsProcessing and returns its result.
 */
internal class IsProcessingCollector(
    private val fragment: CalendarEventEditFragment,
) : suspend () -> Unit {
    override suspend fun invoke() = fragment.collectIsProcessing()
}
