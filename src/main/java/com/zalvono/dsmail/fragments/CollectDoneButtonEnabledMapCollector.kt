/*
 * Takes each upstream value as a CustomReplyEditUIState and forwards only its isDoneButtonEnabled
 * flag downstream, suspending until the downstream collector returns.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CustomReplyEditUIState
import kotlinx.coroutines.flow.FlowCollector

class CollectDoneButtonEnabledMapCollector<T>(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<T> {

    override suspend fun emit(value: T) = collector.emit((value as CustomReplyEditUIState).isDoneButtonEnabled)
}
