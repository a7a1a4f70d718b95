/*
 * Wraps a ManageAutoReplyFragment as a suspend function running collectMessage; any other receiver
 * fails the cast.
 */
package com.zalvono.dsmail.fragments


class ManageAutoReplyFragmentCollectMessage(private val receiver: Any?) : suspend () -> Unit {
    override suspend fun  invoke() { with(receiver as ManageAutoReplyFragment){ collectMessage() }}
}
