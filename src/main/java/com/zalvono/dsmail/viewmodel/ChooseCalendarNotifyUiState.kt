/*
 * State of the calendar notify chooser: the rows it displays, plus a list of pending UI state
 * events.
 */
package com.zalvono.dsmail.viewmodel

import com.zalvono.dsmail.fragments.ChooseCalendarNotifyFragment

data class ChooseCalendarNotifyUiState(
    val displayList: List<ChooseCalendarNotifyFragment.DisplayData> = emptyList(),
    val uiStateEventList: List<ChooseCalendarNotifyUiStateEvent> = emptyList()
)
