/*
 * A cold flow that emits each upstream state's event list as one value. Collectors receive whole
 * lists and must handle individual events, including lists that repeat across states.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.AutoReplyUIState
import com.zalvono.dsmail.viewmodel.AutoReplyUIStateEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CollectUiStateEventsFlow(private val upstream: Flow<AutoReplyUIState>) : Flow<List<AutoReplyUIStateEvent>> {
    override suspend fun collect(collector: FlowCollector<List<AutoReplyUIStateEvent>>) = upstream.collect(CollectUiStateEventsCollector(collector))
}
