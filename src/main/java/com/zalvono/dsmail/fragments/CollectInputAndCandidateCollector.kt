/*
 * Maps each participant UI state to one pair of its input and candidate list, in upstream order.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.ChooseCalendarParticipantUiState
import com.zalvono.dsmail.viewmodel.ParticipantCandidate

import kotlinx.coroutines.flow.FlowCollector

internal class CollectInputAndCandidateCollector<T : ChooseCalendarParticipantUiState>(private val collector: FlowCollector<Pair<String, List<ParticipantCandidate>>>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        // This call does not return until the downstream collector has handled the pair, so a slow
        // consumer slows the source.
        collector.emit(value.input to value.candidates)
    }
}
