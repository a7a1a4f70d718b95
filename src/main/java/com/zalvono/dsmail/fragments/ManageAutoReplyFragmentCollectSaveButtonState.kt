/*
 * Wraps a ManageAutoReplyFragment as a suspend function running collectSaveButtonState; other
 * receivers fail the cast.
 */
package com.zalvono.dsmail.fragments


class ManageAutoReplyFragmentCollectSaveButtonState(private val receiver: Any?) : suspend () -> Unit {
    override suspend fun  invoke() { with(receiver as ManageAutoReplyFragment){ collectSaveButtonState() }}
}
