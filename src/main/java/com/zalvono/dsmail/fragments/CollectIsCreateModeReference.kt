package com.zalvono.dsmail.fragments

/**
 * Reference class for referencing to CustomReplyEditFragment.collectIsCreateMode()
 */
private class CollectIsCreateModeReference(private val fragment: CustomReplyEditFragment) {
    /**
     * Returns and suspends exactly as collectIsCreateMode does, in the caller's coroutine.
     */
    suspend operator fun invoke() = fragment.collectIsCreateMode()
}
