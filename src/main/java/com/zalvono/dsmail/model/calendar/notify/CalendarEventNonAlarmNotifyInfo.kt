/*
 * Remote non-alarm push about one event, holding its identifiers, epoch-second start and display
 * text.
 */
package com.zalvono.dsmail.model.calendar.notify

class CalendarEventNonAlarmNotifyInfo(
    override val dsAccountId: String,
    val id: Long?,
    val recurrenceId: String,
    val epochSecondStart: Long,
    val icalUid: String?,
    override val notificationContent: String,
) : CalendarRemoteNotifyInfo
