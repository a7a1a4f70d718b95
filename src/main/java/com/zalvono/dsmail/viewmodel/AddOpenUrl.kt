/*
 * Holds one OpenUrl event and appends it to the tail of the state's event list, copying all other
 * state fields unchanged.
 */
package com.zalvono.dsmail.viewmodel

internal class AddOpenUrl(
    private val openUrlEvent: CalendarEventDetailUiStateEvent.OpenUrl,
) : (CalendarEventDetailUiState) -> CalendarEventDetailUiState {
    override fun invoke(
        previousUiState: CalendarEventDetailUiState,
    ): CalendarEventDetailUiState =
        previousUiState.copy(
            uiStateEventList = previousUiState.uiStateEventList + openUrlEvent,
        )
}
