/*
 * Adapts a collector of event lists so it accepts whole UI states, forwarding only each state's
 * event list.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CustomReplyEditUIState
import com.zalvono.dsmail.viewmodel.CustomReplyEditUIStateEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for UiStateEventList
 */
class UiStateEventListCollector(
    private val downstream: FlowCollector<List<CustomReplyEditUIStateEvent>>,
) : FlowCollector<CustomReplyEditUIState> {
    /**
     * Each upstream state gives exactly one downstream emission, even if the list repeats.
     */
    override suspend fun emit(value: CustomReplyEditUIState) {
        downstream.emit(value.uiStateEventList)
    }
}
