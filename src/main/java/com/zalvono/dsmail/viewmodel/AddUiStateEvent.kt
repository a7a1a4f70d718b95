/*
 * General form of the single-event reducers: appends any CalendarEventDetailUiStateEvent to the
 * end of the event list and changes nothing else.
 */
package com.zalvono.dsmail.viewmodel

internal class AddUiStateEvent(
    private val uiStateEvent: CalendarEventDetailUiStateEvent,
) : (CalendarEventDetailUiState) -> CalendarEventDetailUiState {
    override fun invoke(previousUiState: CalendarEventDetailUiState): CalendarEventDetailUiState {
        return previousUiState.copy(
            uiStateEventList = previousUiState.uiStateEventList + uiStateEvent,
        )
    }
}
