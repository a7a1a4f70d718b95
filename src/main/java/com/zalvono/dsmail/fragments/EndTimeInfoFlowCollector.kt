/*
 * Builds the end pair with the checkbox flag first and the date-time second, the same order used
 * for the begin pair.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.AutoReplyUIState
import java.time.LocalDateTime
import kotlinx.coroutines.flow.FlowCollector

class EndTimeInfoFlowCollector(
    private val downstream: FlowCollector<Pair<Boolean, LocalDateTime>>
) : FlowCollector<AutoReplyUIState> {
    override suspend fun emit(value: AutoReplyUIState) =
        downstream.emit(Pair(value.autoReplyDisplay.isEndChecked, value.autoReplyDisplay.endDateTime))
}
