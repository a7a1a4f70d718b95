/*
 * Reducer that drops every pending UI event whose id matches, so all events that share an id are
 * removed together.
 */
package com.zalvono.dsmail.viewmodel

internal class RemoveConsumedEvents(
    private val id: Long
) : (CalendarEventsUiState) -> CalendarEventsUiState {
    override fun invoke(uiState: CalendarEventsUiState): CalendarEventsUiState {
        return uiState.copy(
            uiStateEventList = uiState.uiStateEventList.filterNot { it.id == id }
        )
    }
}
