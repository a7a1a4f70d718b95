/*
 * Search-screen UI events: show a no-network alert, or search a keyword.
 */
package com.zalvono.dsmail.viewmodel

sealed interface CalendarEventSearchUIEvent : IfUiStateEvent {
    data object ShowNoNetworkAlert : CalendarEventSearchUIEvent
    data class Search(val keyword: String) : CalendarEventSearchUIEvent
}
