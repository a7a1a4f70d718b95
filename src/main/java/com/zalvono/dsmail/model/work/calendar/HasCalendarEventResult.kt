package com.zalvono.dsmail.model.work.calendar

/**
 * Interface for getting result from work on a calendar event.
 */
interface HasCalendarEventResult {
    /**
     * The outcome of the work on the calendar event.
     */
    fun getResult(): CalendarEventResult?
}
