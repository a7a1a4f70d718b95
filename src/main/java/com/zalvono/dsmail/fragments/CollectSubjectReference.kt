package com.zalvono.dsmail.fragments

/**
 * Reference class for referencing to CustomReplyEditFragment.collectSubject()
 */
private class CollectSubjectReference(private val fragment: CustomReplyEditFragment) {
    /**
     * Exceptions thrown by collectSubject reach the caller of invoke unchanged.
     */
    suspend operator fun invoke() = fragment.collectSubject()
}
