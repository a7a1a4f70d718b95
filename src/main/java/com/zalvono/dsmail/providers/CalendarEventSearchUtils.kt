package com.zalvono.dsmail.providers

import com.zalvono.dsmail.model.preference.AccountPreferenceHelper

/**
 * The calendar event search history of the current account, newest first, kept in the account
 * preferences.
 */
object CalendarEventSearchUtils {
    private const val KEY__CALENDAR_EVENT_SEARCH_HISTORY = "calendar_event_search_history"
    private const val MAX_HISTORY_SIZE = 20

    fun getEventHistory(): List<String> {
        return AccountPreferenceHelper.getList(KEY__CALENDAR_EVENT_SEARCH_HISTORY, String::class.java)
    }

    /**
     * An equal entry already present moves to the front; beyond MAX_HISTORY_SIZE the oldest are
     * dropped.
     */
    fun putEventHistory(filterString: String) {
        val historyList = listOf(filterString) + getEventHistory().filter { it != filterString }
        AccountPreferenceHelper.putList(KEY__CALENDAR_EVENT_SEARCH_HISTORY, historyList.take(MAX_HISTORY_SIZE))
    }

    fun clearEventHistory(text: String) {
        AccountPreferenceHelper.putList(KEY__CALENDAR_EVENT_SEARCH_HISTORY, getEventHistory().filter { it != text })
    }

    fun clearAllEventHistory() {
        AccountPreferenceHelper.putList(KEY__CALENDAR_EVENT_SEARCH_HISTORY, emptyList<String>())
    }
}
