/*
 * Flips isParticipantCollapsed inside the nested detail info, copying both levels so the rest of
 * calendarEventDetailInfo is kept; two calls restore it.
 */
package com.zalvono.dsmail.viewmodel

internal object ToggleParticipantCollapsed : (CalendarEventDetailUiState) -> CalendarEventDetailUiState {
    override fun invoke(previousUiState: CalendarEventDetailUiState): CalendarEventDetailUiState =
        previousUiState.copy(
            calendarEventDetailInfo = previousUiState.calendarEventDetailInfo.copy(
                isParticipantCollapsed = !previousUiState.calendarEventDetailInfo.isParticipantCollapsed,
            ),
        )
}
