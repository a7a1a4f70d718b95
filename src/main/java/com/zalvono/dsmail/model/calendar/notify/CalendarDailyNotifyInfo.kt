/*
 * Serializable payload for one account's daily summary: brief event texts and the time it should
 * fire.
 */
package com.zalvono.dsmail.model.calendar.notify

import java.io.Serializable
import java.time.ZonedDateTime

class CalendarDailyNotifyInfo(
    val dsAccountId: String,
    val eventBriefs: List<String>,
    val expectedAlarmTime: ZonedDateTime,
) : Serializable {

    companion object {
        private const val serialVersionUID = -106446104609376609L
    }

    /**
     * Comes from the identity-based hashCode, since this class does not override it.
     */
    val hashForNotificationId: Int
        get() = hashCode()
}
