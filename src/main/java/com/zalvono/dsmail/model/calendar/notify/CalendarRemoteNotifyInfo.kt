/*
 * Sorts a pushed calendar notification into one of three kinds: an alarm for an event, another
 * notice about an event, or a notice not tied to any event. fromVo picks the kind from the
 * payload's isForEvent and isForAlarm checks, and a missing payload counts as non-event. Every
 * kind carries the account id and the content text.
 */
package com.zalvono.dsmail.model.calendar.notify

import com.zalvono.dsmail.model.push.vos.CalendarNotificationContentVo

sealed interface CalendarRemoteNotifyInfo {
    companion object {
        fun fromVo(
            dsAccountId: String,
            notificationContent: String,
            calendarNotificationContentVo: CalendarNotificationContentVo?
        ): CalendarRemoteNotifyInfo = if (calendarNotificationContentVo != null && calendarNotificationContentVo.isForEvent()) {
            // In the alarm branch a null id becomes 0L, while the non-alarm branch passes the id
            // through unchanged.
            if (calendarNotificationContentVo.isForAlarm()) {
                CalendarRemoteAlarmInfo(
                    dsAccountId,
                    calendarNotificationContentVo.id ?: 0L,
                    calendarNotificationContentVo.recurrenceId,
                    calendarNotificationContentVo.epochSecondStart,
                    calendarNotificationContentVo.expectedAlarmEpochMillis,
                    notificationContent
                )
            } else {
                CalendarEventNonAlarmNotifyInfo(
                    dsAccountId,
                    calendarNotificationContentVo.id,
                    calendarNotificationContentVo.recurrenceId,
                    calendarNotificationContentVo.epochSecondStart,
                    calendarNotificationContentVo.icalUid,
                    notificationContent
                )
            }
        } else {
            // Reached when the payload is null or is not about an event.
            CalendarNonEventNotifyInfo(dsAccountId, notificationContent)
        }
    }

    val dsAccountId: String
    val notificationContent: String

    /**
     * Defaults to the object's hashCode, and CalendarRemoteAlarmInfo overrides it with an
     * event-based hash.
     */
    val hashForNotificationId: Int
        get() = this.hashCode()
}
