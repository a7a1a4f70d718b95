/*
 * Pairs the current calendar display mode with an optional mode to return to.
 */
package com.zalvono.dsmail.viewmodel

data class CalendarDisplayState(
  val currentMode: CalendarDisplayMode,
  val previousMode: CalendarDisplayMode? = null,
) {

  val canPopBack: Boolean = previousMode != null

  val hasSmallCalendar: Boolean = currentMode != CalendarDisplayMode.MONTH_VIEW
}
