/*
 * Reducer that appends an event asking the screen to open the custom repeat setting. The event's
 * argument is built with createArgument(false), and earlier queued events stay in place.
 */
package com.zalvono.dsmail.viewmodel

internal object CalendarEventEditDispatchShowCustomRepeat : (CalendarEventEditUiState) -> CalendarEventEditUiState {
    override fun invoke(state: CalendarEventEditUiState): CalendarEventEditUiState =
        state.copy(
            uiStateEventList = state.uiStateEventList + CalendarEventEditUiStateEvent.ShowCustomRepeatSetting(
                CalendarEventEditRepeatSettingViewModel.createArgument(false)
            )
        )
}
