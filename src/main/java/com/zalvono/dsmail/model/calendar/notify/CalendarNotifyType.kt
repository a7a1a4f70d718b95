package com.zalvono.dsmail.model.calendar.notify

/**
 * Selects how CalendarNotifySetting.time is read: minute offset or epoch seconds.
 */
enum class CalendarNotifyType {
    RELATED_START, // StartDateTime - minutes
    RELATED_END,   // EndDateTime - minutes
    DATETIME // specific date and time
}
