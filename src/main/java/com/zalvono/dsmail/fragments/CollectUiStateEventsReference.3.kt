package com.zalvono.dsmail.fragments

/**
 * Reference class for referencing to CustomReplyEditFragment.collectUiStateEvents()
 */
private class CollectUiStateEventsReference(private val fragment: CustomReplyEditFragment) {
    /**
     * Runs collectUiStateEvents in the caller's coroutine and launches nothing of its own.
     */
    suspend operator fun invoke() = fragment.collectUiStateEvents()
}
