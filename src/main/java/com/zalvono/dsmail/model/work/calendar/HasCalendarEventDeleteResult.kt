package com.zalvono.dsmail.model.work.calendar

/**
 * Interface for getting result from work that deleting calendar event.
 */
interface HasCalendarEventDeleteResult {
    /**
     * True if delete full event instead of just single event instance.
     */
    fun isFullEventDeleted(): Boolean
}
