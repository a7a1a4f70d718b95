/*
 * A stateless reducer that clears the processing flag; one shared object instance serves every
 * call.
 */
package com.zalvono.dsmail.viewmodel

object EventRemovedProcessingDisabled : (CalendarEventsUiState) -> CalendarEventsUiState {
    override fun invoke(uiState: CalendarEventsUiState): CalendarEventsUiState =
        uiState.copy(isProcessing = false)
}
