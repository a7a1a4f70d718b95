/*
 * Reducer that replaces the whole participant list with the intent's list; the intent must be
 * `EditParticipant`, or the cast throws.
 */
package com.zalvono.dsmail.viewmodel

internal class DispatchEditParticipant(
    private val intent: CalendarEventIntent,
) : (CalendarEventEditUiState) -> CalendarEventEditUiState {
    override fun invoke(state: CalendarEventEditUiState): CalendarEventEditUiState {
        return state.copy(
            participants = (intent as CalendarEventIntent.EditParticipant).participantList
        )
    }
}
