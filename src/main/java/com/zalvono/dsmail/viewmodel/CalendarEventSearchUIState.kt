/*
 * Immutable search screen state; only showType lacks a default, so every other field starts empty
 * or false.
 */
package com.zalvono.dsmail.viewmodel

data class CalendarEventSearchUIState(
    val showType: ShowType,
    val input: String = "",
    val isProcessing: Boolean = false,
    val historyItemList: List<CalendarSearchHistoryItem> = emptyList(),
    val uiStateEventList: List<CalendarEventSearchUIEvent> = emptyList(),
)
