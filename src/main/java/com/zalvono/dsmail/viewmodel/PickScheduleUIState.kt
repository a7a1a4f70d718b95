/*
 * Holds the schedule options to show plus pending UI events, none by default.
 */
package com.zalvono.dsmail.viewmodel

data class PickScheduleUIState(
    val scheduleOptions: List<ScheduleOption>,
    val uiStateEventList: List<ScheduleUiEvent> = emptyList()
)
