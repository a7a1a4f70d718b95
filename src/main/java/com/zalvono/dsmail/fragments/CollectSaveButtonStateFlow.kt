/*
 * A cold flow of (isSaveButtonEnabled, isLoading) pairs, one for each upstream state. Nothing is
 * deduplicated, so equal pairs from successive states are each emitted.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.AutoReplyUIState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CollectSaveButtonStateFlow(private val upstream: Flow<AutoReplyUIState>) : Flow<Pair<Boolean, Boolean>> {
    override suspend fun collect(collector: FlowCollector<Pair<Boolean, Boolean>>) = upstream.collect(CollectSaveButtonStateCollector(collector))
}
