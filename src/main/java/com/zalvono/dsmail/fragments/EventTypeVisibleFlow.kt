/*
 * Reduces each edit state to its sub-event and invited flags, emitted together as a pair.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventEditUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EventTypeVisibleFlow(private val source: Flow<CalendarEventEditUiState>) : Flow<Pair<Boolean, Boolean>> {
    override suspend fun collect(collector: FlowCollector<Pair<Boolean, Boolean>>) {
        // The first value is isSubEvent and the second is isInvited; a new Pair is built for each
        // state.
        source.collect { state ->
            collector.emit(Pair(state.isSubEvent, state.isInvited))
        }
    }
}
