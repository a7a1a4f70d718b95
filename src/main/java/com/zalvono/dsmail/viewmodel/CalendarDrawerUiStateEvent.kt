/*
 * Drawer UI events: close the drawer, or navigate to settings or the account screen.
 */
package com.zalvono.dsmail.viewmodel

sealed class CalendarDrawerUiStateEvent: IfUiStateEvent {
  data object CloseDrawer : CalendarDrawerUiStateEvent()
  data object NavigateSetting : CalendarDrawerUiStateEvent()
  data object NavigateAccount : CalendarDrawerUiStateEvent()
}
