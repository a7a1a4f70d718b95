/*
 * Carries a pushed alarm for one event occurrence. Its notification id hash comes from the
 * inherited hashByEvent instead of the interface's hashCode default.
 */
package com.zalvono.dsmail.model.calendar.notify

class CalendarRemoteAlarmInfo(
    override val dsAccountId: String,
    override val id: Long,
    override val recurrenceId: String,
    override val epochSecondStart: Long,
    override val alarmEpochMillis: Long,
    override val notificationContent: String
) : CalendarAlarmIdentifyInfo(), CalendarRemoteNotifyInfo {

    override val hashForNotificationId: Int
        get() = this.hashByEvent()
}
