/*
 * Maps each drawer state to a pair of its two flags and forwards one pair downstream for every
 * state received.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.viewmodel.CalendarDrawerUiState
import kotlinx.coroutines.flow.FlowCollector

class AccountStateMapCollector(
    private val collector: FlowCollector<Pair<Boolean, Boolean>>
) : FlowCollector<CalendarDrawerUiState> {
    override suspend fun emit(value: CalendarDrawerUiState) {
        // The order is fixed: hasOtherUnread first, then hasWarning, so a state with those set to
        // true and false emits (true, false).
        collector.emit(Pair(value.hasOtherUnread, value.hasWarning))
    }
}
