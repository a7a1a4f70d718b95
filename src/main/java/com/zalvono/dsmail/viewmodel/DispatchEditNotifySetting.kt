/*
 * Reducer that replaces the notify settings with the intent's value; the intent must be
 * `EditNotifySetting`, or the cast throws.
 */
package com.zalvono.dsmail.viewmodel

internal class DispatchEditNotifySetting(
    private val intent: CalendarEventIntent,
) : (CalendarEventEditUiState) -> CalendarEventEditUiState {
    override fun invoke(state: CalendarEventEditUiState): CalendarEventEditUiState {
        return state.copy(
            notifySettings = (intent as CalendarEventIntent.EditNotifySetting).notifySettings
        )
    }
}
