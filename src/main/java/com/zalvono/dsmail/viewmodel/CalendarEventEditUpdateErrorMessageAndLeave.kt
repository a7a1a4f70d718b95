/*
 * Reducer that queues a message event and then a back-navigation event on the edit state.
 */
package com.zalvono.dsmail.viewmodel

internal class CalendarEventEditUpdateErrorMessageAndLeave(
    private val messageEvent: CalendarEventEditUiStateEvent.ShowMessage,
    private val backEvent: CalendarEventEditUiStateEvent.NavigationBack
) :
    (CalendarEventEditUiState) -> CalendarEventEditUiState {
    override fun invoke(uiState: CalendarEventEditUiState): CalendarEventEditUiState {
        // List plus keeps existing events first, then the message, then navigation back.
        return uiState.copy(
            uiStateEventList = uiState.uiStateEventList +
                    messageEvent +
                    backEvent
        )
    }
}
