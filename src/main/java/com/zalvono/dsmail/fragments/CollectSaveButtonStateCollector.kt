/*
 * Reduces each incoming UI state to a pair and forwards it downstream. The first value is
 * isSaveButtonEnabled and the second is isLoading.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.AutoReplyUIState
import kotlinx.coroutines.flow.FlowCollector

internal class CollectSaveButtonStateCollector(private val collector: FlowCollector<Pair<Boolean, Boolean>>) : FlowCollector<AutoReplyUIState> {
    override suspend fun emit(value: AutoReplyUIState) {
        collector.emit(Pair(value.isSaveButtonEnabled, value.isLoading))
    }
}
