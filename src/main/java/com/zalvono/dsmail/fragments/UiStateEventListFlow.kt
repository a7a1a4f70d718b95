/*
 * Maps a flow of UI states to a flow of their event lists by wrapping each downstream collector in
 * UiStateEventListCollector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CustomReplyEditUIState
import com.zalvono.dsmail.viewmodel.CustomReplyEditUIStateEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow for UiStateEventList
 */
class UiStateEventListFlow(
    private val upstream: Flow<CustomReplyEditUIState>,
) : Flow<List<CustomReplyEditUIStateEvent>> {
    /**
     * Upstream is collected again for every collect call on this flow.
     */
    override suspend fun collect(collector: FlowCollector<List<CustomReplyEditUIStateEvent>>) {
        upstream.collect(UiStateEventListCollector(collector))
    }
}
