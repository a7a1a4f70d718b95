/*
 * Derives a flow of input-and-candidate pairs from a flow of participant UI states.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.ChooseCalendarParticipantUiState
import com.zalvono.dsmail.viewmodel.ParticipantCandidate

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CollectInputAndCandidateFlow(private val source: Flow<ChooseCalendarParticipantUiState>) :
    Flow<Pair<String, List<ParticipantCandidate>>> {
    override suspend fun collect(collector: FlowCollector<Pair<String, List<ParticipantCandidate>>>) {
        // Each collect call starts its own collection of the source, wrapping the downstream
        // collector so every state becomes one pair.
        source.collect(CollectInputAndCandidateCollector(collector))
    }
}
