/*
 * Adapts an event-list collector to receive whole participant UI states, passing on each state's
 * uiStateEventList.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.ChooseCalendarParticipantUiState
import com.zalvono.dsmail.viewmodel.ChooseCalendarParticipantUiStateEvent

import kotlinx.coroutines.flow.FlowCollector

internal class CollectUiStateEventsCollector<T : ChooseCalendarParticipantUiState>(private val collector: FlowCollector<List<ChooseCalendarParticipantUiStateEvent>>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        // No filtering happens here, so an empty list is still emitted and the downstream
        // collector must handle it.
        collector.emit(value.uiStateEventList)
    }
}
