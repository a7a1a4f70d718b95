/*
 * Sets isProcessing to true; ClearFirstFlag, InviteMailCheckDone and AppendUiStateEvents each set
 * it back to false.
 */
package com.zalvono.dsmail.viewmodel

internal object SetFirstFlagTrue : (CalendarEventDetailUiState) -> CalendarEventDetailUiState {
    override fun invoke(previousUiState: CalendarEventDetailUiState): CalendarEventDetailUiState =
        previousUiState.copy(
            isProcessing = true,
        )
}
