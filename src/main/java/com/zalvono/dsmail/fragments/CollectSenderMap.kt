/*
 * Emits the sender of each upstream state's customAutoReply; each collect collects the upstream
 * again, and unchanged senders are still passed on.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CustomReplyEditUIState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CollectSenderMap(
    private val flow: Flow<CustomReplyEditUIState>
) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>) = flow.collect(CollectSenderMapCollector(collector))
}
