/*
 * Reducer that replaces the event color info with the intent's value; the intent must be
 * `EditEventColor`, or the cast throws.
 */
package com.zalvono.dsmail.viewmodel

internal class DispatchEditEventColor(
    private val intent: CalendarEventIntent,
) : (CalendarEventEditUiState) -> CalendarEventEditUiState {
    override fun invoke(state: CalendarEventEditUiState): CalendarEventEditUiState {
        return state.copy(
            eventColorInfo = (intent as CalendarEventIntent.EditEventColor).eventColorInfo
        )
    }
}
