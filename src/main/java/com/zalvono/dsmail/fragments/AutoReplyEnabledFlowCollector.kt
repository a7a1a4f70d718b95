/*
 * Forwards only the reply-enabled flag of each received state to the wrapped collector, suspending
 * until that collector accepts it.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.AutoReplyUIState
import kotlinx.coroutines.flow.FlowCollector

class AutoReplyEnabledFlowCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<AutoReplyUIState> {
    override suspend fun emit(value: AutoReplyUIState) =
        downstream.emit(value.autoReplyDisplay.replyEnable)
}
