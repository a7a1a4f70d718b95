/*
 * Reducer that replaces the description with the one carried by the intent, which must be
 * `EditDescription`, or the cast throws.
 */
package com.zalvono.dsmail.viewmodel

internal class DispatchEditDescription(
    private val intent: CalendarEventIntent,
) : (CalendarEventEditUiState) -> CalendarEventEditUiState {
    override fun invoke(state: CalendarEventEditUiState): CalendarEventEditUiState {
        return state.copy(
            description = (intent as CalendarEventIntent.EditDescription).description
        )
    }
}
