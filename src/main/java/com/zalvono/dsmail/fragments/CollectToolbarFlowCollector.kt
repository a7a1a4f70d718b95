/*
 * Forwards the isCreateEvent flag of each edit state, true or false, to the Boolean collector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventEditUiState
import kotlinx.coroutines.flow.FlowCollector

class CollectToolbarFlowCollector<T>(
        val collector: FlowCollector<Boolean>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Throws ClassCastException for any value that is not a CalendarEventEditUiState.
        collector.emit((value as CalendarEventEditUiState).isCreateEvent)
    }
}
