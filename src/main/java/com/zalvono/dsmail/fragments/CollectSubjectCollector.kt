/*
 * Forwards only the subject of each state's auto-reply display. A subject that has not changed is
 * emitted again.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.AutoReplyUIState
import kotlinx.coroutines.flow.FlowCollector

internal class CollectSubjectCollector(private val collector: FlowCollector<String>) : FlowCollector<AutoReplyUIState> {
    override suspend fun emit(value: AutoReplyUIState) {
        collector.emit(value.autoReplyDisplay.subject)
    }
}
