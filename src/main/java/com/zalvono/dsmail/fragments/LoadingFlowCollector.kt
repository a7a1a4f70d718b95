/*
 * Hands the loading flag of each received state to the downstream collector and returns once that
 * emit completes.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.AutoReplyUIState
import kotlinx.coroutines.flow.FlowCollector

class LoadingFlowCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<AutoReplyUIState> {
    override suspend fun emit(value: AutoReplyUIState) =
        downstream.emit(value.isLoading)
}
