/*
 * Turns a flow of auto-reply UI states into a flow of strings by wrapping each downstream
 * collector in a MessageFlowCollector. Every collect call subscribes to upstream anew.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.AutoReplyUIState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CollectMessageFlow(private val upstream: Flow<AutoReplyUIState>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) = upstream.collect(MessageFlowCollector(collector))
}
