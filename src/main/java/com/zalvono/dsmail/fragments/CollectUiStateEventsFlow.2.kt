/*
 * Derives a flow of UI state event lists from a flow of participant UI states, one list per
 * upstream state.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.ChooseCalendarParticipantUiState
import com.zalvono.dsmail.viewmodel.ChooseCalendarParticipantUiStateEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CollectUiStateEventsFlow(private val source: Flow<ChooseCalendarParticipantUiState>) :
    Flow<List<ChooseCalendarParticipantUiStateEvent>> {
    override suspend fun collect(collector: FlowCollector<List<ChooseCalendarParticipantUiStateEvent>>) {
        // Each collect call collects the source again, and nothing catches inside, so the source's
        // exceptions reach the caller unchanged.
        source.collect(CollectUiStateEventsCollector(collector))
    }
}
