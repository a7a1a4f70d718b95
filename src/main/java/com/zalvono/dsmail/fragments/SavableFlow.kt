/*
 * Exposes the isSavable flag of each edit UI state as a Boolean flow, one value per upstream
 * state.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventEditUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SavableFlow(private val flow: Flow<CalendarEventEditUiState>): Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(SavableFlowCollector(collector))
    }
}
