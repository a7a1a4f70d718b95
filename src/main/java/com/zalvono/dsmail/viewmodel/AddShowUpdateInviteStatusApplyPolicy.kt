/*
 * Appends the held ShowUpdateInviteStatusApplyPolicy event after any events already queued, so
 * earlier entries stay ahead of it.
 */
package com.zalvono.dsmail.viewmodel

internal class AddShowUpdateInviteStatusApplyPolicy(
    private val showApplyPolicyEvent: CalendarEventDetailUiStateEvent.ShowUpdateInviteStatusApplyPolicy,
) : (CalendarEventDetailUiState) -> CalendarEventDetailUiState {
    override fun invoke(previousUiState: CalendarEventDetailUiState): CalendarEventDetailUiState =
        previousUiState.copy(
            uiStateEventList = previousUiState.uiStateEventList + showApplyPolicyEvent,
        )
}
