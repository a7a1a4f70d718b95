/*
 * Forwards each state's whole uiStateEventList downstream as a single list, even when it is empty.
 * It does not emit the events one by one.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.AutoReplyUIState
import com.zalvono.dsmail.viewmodel.AutoReplyUIStateEvent
import kotlinx.coroutines.flow.FlowCollector

internal class CollectUiStateEventsCollector(private val collector: FlowCollector<List<AutoReplyUIStateEvent>>) : FlowCollector<AutoReplyUIState> {
    override suspend fun emit(value: AutoReplyUIState) {
        collector.emit(value.uiStateEventList)
    }
}
