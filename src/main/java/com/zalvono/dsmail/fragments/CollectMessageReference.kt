package com.zalvono.dsmail.fragments

/**
 * Reference class for referencing to CustomReplyEditFragment.collectMessage()
 */
private class CollectMessageReference(private val fragment: CustomReplyEditFragment) {
    /**
     * Each invocation starts a new collectMessage call, and no state is kept here.
     */
    suspend operator fun invoke() = fragment.collectMessage()
}
