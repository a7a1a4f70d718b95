/*
 * Time-zone chooser state; isProcessing defaults to true, so a new state reads as busy, with no
 * zone selected.
 */
package com.zalvono.dsmail.viewmodel

data class ChooseCalendarTimeZoneUiState(
    val isProcessing: Boolean = true,
    val currentZoneItem: TimeZoneItem? = null,
    val filteredZoneItems: List<TimeZoneItem> = listOf(),
    val uiStateEventList: List<ChooseCalendarTimeZoneUiStateEvent> = listOf(),
)
