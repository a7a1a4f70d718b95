/*
 * Maps each upstream calendar UI state to its isProcessing flag, yielding one Boolean per state
 * via LoadingMapCollector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventsUiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LoadingMap(
    private val flow: Flow<CalendarEventsUiState>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(LoadingMapCollector(collector))
    }
}
