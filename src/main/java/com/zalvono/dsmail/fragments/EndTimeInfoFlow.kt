/*
 * Mirrors the begin-time flow for the end side, turning each upstream state into a pair of the end
 * checkbox flag and the end date-time.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.AutoReplyUIState
import java.time.LocalDateTime
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EndTimeInfoFlow(
    private val upstream: Flow<AutoReplyUIState>
) : Flow<Pair<Boolean, LocalDateTime>> {
    override suspend fun collect(
        collector: FlowCollector<Pair<Boolean, LocalDateTime>>
    ) = upstream.collect(EndTimeInfoFlowCollector(collector))
}
