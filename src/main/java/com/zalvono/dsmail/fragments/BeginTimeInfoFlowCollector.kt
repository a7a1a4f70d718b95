/*
 * Packs the begin checkbox flag first and the begin date-time second into a pair, forwarding one
 * pair for every received state.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.AutoReplyUIState
import java.time.LocalDateTime
import kotlinx.coroutines.flow.FlowCollector

class BeginTimeInfoFlowCollector(
    private val downstream: FlowCollector<Pair<Boolean, LocalDateTime>>
) : FlowCollector<AutoReplyUIState> {
    override suspend fun emit(value: AutoReplyUIState) =
        downstream.emit(
            Pair(value.autoReplyDisplay.isBeginChecked, value.autoReplyDisplay.beginDateTime)
        )
}
