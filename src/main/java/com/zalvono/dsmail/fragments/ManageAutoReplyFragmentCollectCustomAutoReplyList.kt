/*
 * Wraps a ManageAutoReplyFragment as a suspend function that runs its collectCustomAutoReplyList;
 * any other receiver fails the cast.
 */
package com.zalvono.dsmail.fragments


class ManageAutoReplyFragmentCollectCustomAutoReplyList(private val receiver: Any?) : suspend () -> Unit {

    override suspend fun invoke() {
        with(receiver as ManageAutoReplyFragment) { collectCustomAutoReplyList() }
    }
}
