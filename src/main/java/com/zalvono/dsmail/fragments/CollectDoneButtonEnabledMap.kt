/*
 * Turns each upstream UI state into its done-button flag, re-collecting the upstream on every
 * collect and passing repeated values through unchanged.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CustomReplyEditUIState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CollectDoneButtonEnabledMap(
    private val flow: Flow<CustomReplyEditUIState>
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) = flow.collect(CollectDoneButtonEnabledMapCollector(collector))
}
