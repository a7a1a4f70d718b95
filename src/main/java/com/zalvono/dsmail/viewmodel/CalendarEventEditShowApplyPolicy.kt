/*
 * Reducer that appends the caller-supplied apply-policy event to the end of the queued UI events.
 * Existing events and other fields stay untouched.
 */
package com.zalvono.dsmail.viewmodel

internal class CalendarEventEditShowApplyPolicy(
    private val showApplyPolicyEvent: CalendarEventEditUiStateEvent.ShowApplyPolicy
) : (CalendarEventEditUiState) -> CalendarEventEditUiState {
    override fun invoke(state: CalendarEventEditUiState): CalendarEventEditUiState =
        state.copy(
            uiStateEventList = state.uiStateEventList + showApplyPolicyEvent
        )
}
