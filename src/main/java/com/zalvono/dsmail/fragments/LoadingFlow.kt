/*
 * Reduces the auto-reply UI state stream to its loading flag, emitting once for every upstream
 * state received.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.AutoReplyUIState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LoadingFlow(
    private val upstream: Flow<AutoReplyUIState>
) : Flow<Boolean> {
    override suspend fun collect(
        collector: FlowCollector<Boolean>
    ) = upstream.collect(LoadingFlowCollector(collector))
}
