/*
 * Immutable screen state for the calendar event list: the shown date, loading and refresh flags,
 * event rows, dates with events, and queued UI state events.
 */
package com.zalvono.dsmail.viewmodel

import java.time.LocalDate

/**
 * Each instance built with defaults reads today's date from the system clock, because Kotlin
 * evaluates the currentDate default on every constructor call.
 */
data class CalendarEventsUiState(
    val currentDate: LocalDate = LocalDate.now(),

    val isProcessing: Boolean = false,
    val isLoadingPrev: Boolean = false,
    val isLoadingNext: Boolean = false,
    val isRefreshing: Boolean = false,

    val calendarViewStates: List<CalendarEventViewState> = emptyList(),

    // dates of the current month that contain at least one event
    val datesContainsEventInCurrentMonth: Set<LocalDate> = emptySet(),
    val uiStateEventList: List<CalendarEventsUiStateEvent> = emptyList(),

    val firstFetchEvent: Boolean = true,

    val needToRefreshAfterSubmitSync: Boolean = false,
    val processingEvents: List<CalendarEventViewState>? = null
)
