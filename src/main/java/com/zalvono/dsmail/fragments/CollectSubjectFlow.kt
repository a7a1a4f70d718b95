/*
 * A cold string flow of auto-reply subjects, one per upstream state. Each collect call starts a
 * fresh collection of upstream.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.AutoReplyUIState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CollectSubjectFlow(private val upstream: Flow<AutoReplyUIState>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) = upstream.collect(CollectSubjectCollector(collector))
}
