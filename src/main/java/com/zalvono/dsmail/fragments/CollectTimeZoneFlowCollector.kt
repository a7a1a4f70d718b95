/*
 * Takes timeZoneId from each incoming edit state and emits it downstream.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventEditUiState
import kotlinx.coroutines.flow.FlowCollector

class CollectTimeZoneFlowCollector<T>(
        val collector: FlowCollector<String>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // T is unchecked, so only CalendarEventEditUiState values pass this cast.
        collector.emit((value as CalendarEventEditUiState).timeZoneId)
    }
}
