/*
 * Reducer that sets the chosen calendar and the event color recomputed by the view model in one
 * copy. The intent must be `EditCalendar`, or the cast throws.
 */
package com.zalvono.dsmail.viewmodel

internal class DispatchEditCalendar(
    private val intent: CalendarEventIntent,
    private val viewModel: CalendarEventEditViewModel,
) : (CalendarEventEditUiState) -> CalendarEventEditUiState {
    override fun invoke(state: CalendarEventEditUiState): CalendarEventEditUiState {
        return state.copy(
            calendar = (intent as CalendarEventIntent.EditCalendar).calendar,
            eventColorInfo = viewModel.getNewEventColorInfo(intent)
        )
    }
}
