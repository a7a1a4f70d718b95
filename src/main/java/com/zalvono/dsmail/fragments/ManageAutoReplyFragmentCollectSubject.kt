/*
 * Wraps a ManageAutoReplyFragment as a suspend function running collectSubject; any other receiver
 * fails the cast.
 */
package com.zalvono.dsmail.fragments


class ManageAutoReplyFragmentCollectSubject(private val receiver: Any?) : suspend () -> Unit {
    override suspend fun  invoke() { with(receiver as ManageAutoReplyFragment){ collectSubject() }}
}
