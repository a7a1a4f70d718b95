/*
 * Passes each state's custom reply list, including a null one, straight to the downstream
 * collector, one emission per state.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.model.autoreply.CustomAutoReply
import com.zalvono.dsmail.viewmodel.AutoReplyUIState
import kotlinx.coroutines.flow.FlowCollector

class CustomAutoReplyListFlowCollector(
    private val downstream: FlowCollector<List<CustomAutoReply>?>
) : FlowCollector<AutoReplyUIState> {
    override suspend fun emit(value: AutoReplyUIState) =
        downstream.emit(value.customAutoReplyList)
}
