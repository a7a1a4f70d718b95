/*
 * Sealed UI events for scheduling: open a picker or save at a given time, or flag an invalid time.
 */
package com.zalvono.dsmail.viewmodel

import java.time.LocalDateTime

sealed class ScheduleUiEvent : IfUiStateEvent {
    data class ShowDateTimePicker(val localDateTime: LocalDateTime): ScheduleUiEvent()
    data class OnSaveWithValidTime(val localDateTime: LocalDateTime): ScheduleUiEvent()
    data object ShowInvalidTime: ScheduleUiEvent()
}
