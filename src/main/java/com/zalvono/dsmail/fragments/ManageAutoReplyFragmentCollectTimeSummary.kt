/*
 * Wraps a ManageAutoReplyFragment as a suspend function that runs its collectTimeSummary; any
 * other receiver fails the cast.
 */
package com.zalvono.dsmail.fragments


class ManageAutoReplyFragmentCollectTimeSummary(private val receiver: Any?) : suspend () -> Unit {

    override suspend fun invoke() {
        with(receiver as ManageAutoReplyFragment){ collectTimeSummary() }
    }

}
