/*
 * Reducer that queues a color selector event with the string pairs given at construction. The
 * pairs are forwarded unchanged and are not interpreted here.
 */
package com.zalvono.dsmail.viewmodel

internal class CalendarEventEditShowEventColorSelector(private val colorPairList:List<Pair<String, String>>):
    (CalendarEventEditUiState) -> CalendarEventEditUiState {
    override fun invoke(state: CalendarEventEditUiState): CalendarEventEditUiState =
        state.copy(
            uiStateEventList = state.uiStateEventList + CalendarEventEditUiStateEvent.ShowEventColorSelector(colorPairList)
        )
}
