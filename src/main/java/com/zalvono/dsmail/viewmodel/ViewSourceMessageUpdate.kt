/*
 * Unlike the other updates, this one holds the view model. When invoked, it passes `updateUiState`
 * a lambda that appends its single event to the list.
 */
package com.zalvono.dsmail.viewmodel

internal class ViewSourceMessageUpdate(
    private val model: CalendarEventDetailViewModel,
    private val uiStateEvent: CalendarEventDetailUiStateEvent,
) {
    operator fun invoke() {
        model.updateUiState { oldState ->
            oldState.copy(
                uiStateEventList = oldState.uiStateEventList + uiStateEvent,
            )
        }
    }
}
