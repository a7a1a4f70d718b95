/*
 * Exposes a drawer-state flow as a flow of flag pairs by wrapping each downstream collector in
 * AccountStateMapCollector.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarDrawerUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AccountStateMapFlow(
    private val upstream: Flow<CalendarDrawerUiState>
) : Flow<Pair<Boolean, Boolean>> {
    override suspend fun collect(collector: FlowCollector<Pair<Boolean, Boolean>>) {
        // Each call to collect starts its own collection of upstream.
        upstream.collect(AccountStateMapCollector(collector))
    }
}
