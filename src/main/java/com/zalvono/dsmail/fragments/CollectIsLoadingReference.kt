package com.zalvono.dsmail.fragments

/**
 * Reference class for referencing to CustomReplyEditFragment.collectIsLoading()
 */
private class CollectIsLoadingReference(private val fragment: CustomReplyEditFragment) {
    /**
     * The result type follows collectIsLoading, because the return type is inferred.
     */
    suspend operator fun invoke() = fragment.collectIsLoading()
}
