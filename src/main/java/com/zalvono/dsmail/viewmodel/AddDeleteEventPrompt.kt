/*
 * Reducer that appends an already-built UI event, such as a delete prompt, to the pending list
 * without checking for duplicates.
 */
package com.zalvono.dsmail.viewmodel

internal class AddDeleteEventPrompt(
    private val uiStateEvent: CalendarEventsUiStateEvent
) : (CalendarEventsUiState) -> CalendarEventsUiState {
    override fun invoke(uiState: CalendarEventsUiState): CalendarEventsUiState {
        return uiState.copy(
            uiStateEventList = uiState.uiStateEventList + uiStateEvent
        )
    }
}
