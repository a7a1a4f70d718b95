/*
 * Remote push text for an account, tied to no event.
 */
package com.zalvono.dsmail.model.calendar.notify

class CalendarNonEventNotifyInfo(
    override val dsAccountId: String,
    override val notificationContent: String,
) : CalendarRemoteNotifyInfo
