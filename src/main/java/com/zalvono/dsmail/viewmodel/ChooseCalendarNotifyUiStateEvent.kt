/*
 * Events the notify chooser raises: confirm closing, count limit exceeded, and navigate back.
 */
package com.zalvono.dsmail.viewmodel

sealed class ChooseCalendarNotifyUiStateEvent: IfUiStateEvent {
    data object ShowCloseConfirmDialog : ChooseCalendarNotifyUiStateEvent()

    data object CountLimitExceed : ChooseCalendarNotifyUiStateEvent()

    data object NavigateBack : ChooseCalendarNotifyUiStateEvent()
}
