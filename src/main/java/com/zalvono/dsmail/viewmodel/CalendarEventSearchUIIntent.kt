/*
 * Sealed set of actions the search screen dispatches, each carrying just the data it needs, such
 * as typed text or a processing flag.
 */
package com.zalvono.dsmail.viewmodel

sealed interface CalendarEventSearchUIIntent {
    data class InputChange(val input: String) : CalendarEventSearchUIIntent
    data class Search(val text: String) : CalendarEventSearchUIIntent
    data class SetProcessing(val isProcessing: Boolean) : CalendarEventSearchUIIntent
    data class ClearHistory(val text: String) : CalendarEventSearchUIIntent
    data object ClearAllHistory : CalendarEventSearchUIIntent
    data object RequestTyping : CalendarEventSearchUIIntent
    data object OnEmptyResult : CalendarEventSearchUIIntent
}
