/*
 * An immutable state snapshot for the event detail view, and every field has a default.
 */
package com.zalvono.dsmail.viewmodel

data class CalendarEventDetailUiState(
    val isProcessing: Boolean = false,
    val calendarEventDetailInfo: CalendarEventDetailInfo = CalendarEventDetailInfo(),
    val uiStateEventList: List<CalendarEventDetailUiStateEvent> = emptyList()
)
