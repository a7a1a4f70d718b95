/*
 * Reducer that stores the intent's summary trimmed, so " Lunch " becomes "Lunch"; the intent must
 * be `EditSummary`, or the cast throws.
 */
package com.zalvono.dsmail.viewmodel

internal class DispatchEditSummary(
    private val intent: CalendarEventIntent,
) : (CalendarEventEditUiState) -> CalendarEventEditUiState {
    override fun invoke(state: CalendarEventEditUiState): CalendarEventEditUiState {
        return state.copy(
            summary = (intent as CalendarEventIntent.EditSummary).summary.trim()
        )
    }
}
