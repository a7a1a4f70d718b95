package com.zalvono.dsmail.fragments

/**
 * Reference class for referencing to CustomReplyEditFragment.collectDoneButtonEnabled()
 */
private class CollectDoneButtonEnabledReference(private val fragment: CustomReplyEditFragment) {
    /**
     * Cancelling the calling coroutine also cancels collectDoneButtonEnabled.
     */
    suspend operator fun invoke() = fragment.collectDoneButtonEnabled()
}
