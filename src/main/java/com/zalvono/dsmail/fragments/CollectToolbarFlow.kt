/*
 * Maps each calendar event edit state to its isCreateEvent flag as a Boolean flow.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventEditUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CollectToolbarFlow(
        private val flow: Flow<CalendarEventEditUiState>
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Emits the flag for every state, even when it has not changed.
        flow.collect(CollectToolbarFlowCollector(collector))
    }
}
