/*
 * Reducer that drops every queued UI event whose id equals the given id, so a handled event is not
 * kept. An unmatched id leaves the list unchanged.
 */
package com.zalvono.dsmail.viewmodel

internal class CalendarEventEditEventConsumed(private val id: Long) : (CalendarEventEditUiState) -> CalendarEventEditUiState {
    override fun invoke(state: CalendarEventEditUiState): CalendarEventEditUiState =
        state.copy(
            uiStateEventList = state.uiStateEventList.filterNot { event ->
                event.id == id
            }
        )
}
