/*
 * Turns an events UI-state flow into a flow of displayed dates by wrapping each collector in
 * DisplayDateCollector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarEventsUiState
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DisplayDateFlow(
    private val upstream: Flow<CalendarEventsUiState>
) : Flow<LocalDate> {

    override suspend fun collect(
        collector: FlowCollector<LocalDate>
    ) {
        // Suspends until upstream finishes, and repeated equal dates are emitted again.
        upstream.collect(
            DisplayDateCollector(
                collector
            )
        )
    }
}
