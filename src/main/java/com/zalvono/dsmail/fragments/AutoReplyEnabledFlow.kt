/*
 * Maps each auto-reply UI state from the upstream flow to its reply-enabled flag, without
 * filtering out repeated values.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.AutoReplyUIState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AutoReplyEnabledFlow(
    private val upstream: Flow<AutoReplyUIState>
) : Flow<Boolean> {
    override suspend fun collect(
        collector: FlowCollector<Boolean>
    ) = upstream.collect(AutoReplyEnabledFlowCollector(collector))
}
