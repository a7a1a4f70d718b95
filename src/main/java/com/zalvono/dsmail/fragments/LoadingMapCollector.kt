/*
 * Emits isProcessing from every state it receives, so repeated true or false values are passed on
 * unchanged.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventsUiState

import kotlinx.coroutines.flow.FlowCollector

internal class LoadingMapCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<CalendarEventsUiState> {
    override suspend fun emit(value: CalendarEventsUiState) {
        collector.emit(value.isProcessing)
    }
}
