/*
 * Narrows the auto-reply UI state stream to its custom reply list, which may be null; a null list
 * passes through to collectors as null.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.model.autoreply.CustomAutoReply
import com.zalvono.dsmail.viewmodel.AutoReplyUIState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CustomAutoReplyListFlow(
    private val upstream: Flow<AutoReplyUIState>
) : Flow<List<CustomAutoReply>?> {
    override suspend fun collect(
        collector: FlowCollector<List<CustomAutoReply>?>
    ) = upstream.collect(CustomAutoReplyListFlowCollector(collector))
}
