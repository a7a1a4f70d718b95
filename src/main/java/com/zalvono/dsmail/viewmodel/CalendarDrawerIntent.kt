/*
 * Lists the actions the calendar drawer can request: reading state, toggling filters and
 * calendars, changing or popping the display mode, and navigation.
 */
package com.zalvono.dsmail.viewmodel

sealed class CalendarDrawerIntent {

  data object GetCurrentState : CalendarDrawerIntent()

  data class ClickEventFilter(val eventFilterType: EventFilterType) : CalendarDrawerIntent()

  data class SetCalendarState(val originalCalId: String, val show: Boolean) : CalendarDrawerIntent()

  /**
   * canPopBack is false when the caller leaves it out.
   */
  data class SetDisplayMode(val displayMode: CalendarDisplayMode, val canPopBack: Boolean = false): CalendarDrawerIntent()

  data object PopBack : CalendarDrawerIntent()

  data object ClickAccount : CalendarDrawerIntent()

  data object ClickSetting : CalendarDrawerIntent()
}
