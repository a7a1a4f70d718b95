/*
 * Reducer that replaces the time zone id with the intent's value; the intent must be
 * `EditTimeZoneId`, or the cast throws.
 */
package com.zalvono.dsmail.viewmodel

internal class DispatchEditTimeZone(
    private val intent: CalendarEventIntent,
) : (CalendarEventEditUiState) -> CalendarEventEditUiState {
    override fun invoke(state: CalendarEventEditUiState): CalendarEventEditUiState {
        return state.copy(
            timeZoneId = (intent as CalendarEventIntent.EditTimeZoneId).timeZoneId
        )
    }
}
