/*
 * Stateless reducer that queues an event to show the custom repeat setting. Each call builds a new
 * argument bundle with the flag set to true and appends it to the pending event list.
 */
package com.zalvono.dsmail.viewmodel

internal object DispatchShowCustomRepeatSetting : (CalendarEventEditUiState) -> CalendarEventEditUiState {
    override fun invoke(state: CalendarEventEditUiState): CalendarEventEditUiState {
        val bundle = CalendarEventEditRepeatSettingViewModel.createArgument(
            true
        )

        val event = CalendarEventEditUiStateEvent.ShowCustomRepeatSetting(bundle)
        return state.copy(
            uiStateEventList = state.uiStateEventList + event
        )
    }
}
