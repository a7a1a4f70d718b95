/*
 * Exposes the begin-time checkbox state and the begin date-time as one pair per upstream state, so
 * both values always arrive together.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.AutoReplyUIState
import java.time.LocalDateTime
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BeginTimeInfoFlow(
    private val upstream: Flow<AutoReplyUIState>
) : Flow<Pair<Boolean, LocalDateTime>> {
    override suspend fun collect(
        collector: FlowCollector<Pair<Boolean, LocalDateTime>>
    ) = upstream.collect(BeginTimeInfoFlowCollector(collector))
}
