/*
 * Holds one notification's event key, trigger time in epoch milliseconds, and type.
 */
package com.zalvono.dsmail.model.calendar.notify

data class CalendarNotifyInfoForDb(
    val eventIdentifyKey: String,
    val epochMilliSeconds: Long,
    val type: CalendarNotifyType
)
