/*
 * One-off UI events for the time-zone chooser, queued in its state's uiStateEventList.
 */
package com.zalvono.dsmail.viewmodel

sealed class ChooseCalendarTimeZoneUiStateEvent: IfUiStateEvent {
    data object FocusInput : ChooseCalendarTimeZoneUiStateEvent()
    data object SaveCurrentZoneItem: ChooseCalendarTimeZoneUiStateEvent()
}
