package com.zalvono.dsmail.viewmodel

/**
 * What the calendar event search screen shows: the history while typing, the results, or the
 * empty state.
 */
sealed class ShowType {
    data object Typing : ShowType()
    data object Result : ShowType()
    data object Empty : ShowType()
}
