/*
 * Reducer that replaces the repeat setting with the intent's value; the intent must be
 * `EditRepeatSettings`, or the cast throws.
 */
package com.zalvono.dsmail.viewmodel

internal class DispatchEditRepeatSettings(
    private val intent: CalendarEventIntent,
) : (CalendarEventEditUiState) -> CalendarEventEditUiState {
    override fun invoke(state: CalendarEventEditUiState): CalendarEventEditUiState {
        return state.copy(
            repeatSetting = (intent as CalendarEventIntent.EditRepeatSettings).repeatSetting
        )
    }
}
