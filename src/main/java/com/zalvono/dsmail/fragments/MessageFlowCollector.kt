/*
 * Extracts the display message text from each received state and emits it to the wrapped string
 * collector, one value per state.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.AutoReplyUIState
import kotlinx.coroutines.flow.FlowCollector

class MessageFlowCollector(
    private val downstream: FlowCollector<String>
) : FlowCollector<AutoReplyUIState> {
    override suspend fun emit(value: AutoReplyUIState) =
        downstream.emit(value.autoReplyDisplay.message)
}
