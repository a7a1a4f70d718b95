/*
 * Forwards only the time summary of each state's auto-reply display. Repeated equal summaries are
 * not filtered out.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.AutoReplyUIState
import kotlinx.coroutines.flow.FlowCollector

internal class CollectTimeSummaryCollector(private val collector: FlowCollector<String>) : FlowCollector<AutoReplyUIState> {
    override suspend fun emit(value: AutoReplyUIState) {
        collector.emit(value.autoReplyDisplay.timeSummary)
    }
}
