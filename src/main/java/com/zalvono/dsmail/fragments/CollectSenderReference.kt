package com.zalvono.dsmail.fragments

/**
 * Reference class for referencing to CustomReplyEditFragment.collectSender()
 */
private class CollectSenderReference(private val fragment: CustomReplyEditFragment) {
    /**
     * Keeps a strong reference to the fragment for as long as this object lives.
     */
    suspend operator fun invoke() = fragment.collectSender()
}
