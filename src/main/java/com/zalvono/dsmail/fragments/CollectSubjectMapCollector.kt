/*
 * Takes each value as a CustomReplyEditUIState and forwards the subject of its nested
 * customAutoReply, in the order the upstream emits.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CustomReplyEditUIState
import kotlinx.coroutines.flow.FlowCollector

class CollectSubjectMapCollector<T>(
    private val collector: FlowCollector<String>
) : FlowCollector<T> {

    override suspend fun emit(value: T) = collector.emit((value as CustomReplyEditUIState).customAutoReply.subject)
}
