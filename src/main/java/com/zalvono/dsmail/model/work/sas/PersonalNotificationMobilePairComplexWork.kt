/*
 * Runs a fixed five-step sequence that turns on mobile notifications, then pairs the device for
 * mail and, when the calendar plugin is enabled, for calendar. The sequential base asks
 * onPrepareRequestWork for each step by index and passes the step before it, so each key exchange
 * step can check the pairing step that just ran. Steps that do not apply become DummyWork, which
 * keeps the count at five.
 */
package com.zalvono.dsmail.model.work.sas

import com.zalvono.dsmail.model.calendar.CalendarPluginUtils
import com.zalvono.dsmail.model.notification.NotificationType
import com.zalvono.dsmail.model.push.record.PushRecordHelper
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.AbstractSequentialWork
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.DummyWork

class PersonalNotificationMobilePairComplexWork(
    private val workEnvironment: MailWorkEnvironment
) : AbstractSequentialWork<Unit>(workEnvironment) {

    override fun onPrepareRequestWork(index: Int, prevWork: AbstractWork<*>?): AbstractWork<*> {
        return when (index) {
            0 -> PersonalNotificationSetMobileEnableComplexWork(workEnvironment, true)
            1 -> PersonalNotificationMobilePairWork(workEnvironment, NotificationType.MAIL.packageName)
            2 -> generateSasKeyExchangeWork(prevWork, NotificationType.MAIL.packageName)
            3 -> if (CalendarPluginUtils.isCalendarPluginEnabled(workEnvironment)) PersonalNotificationMobilePairWork(workEnvironment, NotificationType.CALENDAR.packageName) else DummyWork<Any>(workEnvironment)
            4 -> if (CalendarPluginUtils.isCalendarPluginEnabled(workEnvironment)) generateSasKeyExchangeWork(prevWork, NotificationType.CALENDAR.packageName) else DummyWork<Any>(workEnvironment)
            else -> DummyWork<Any>(workEnvironment)
        }
    }

    private fun generateSasKeyExchangeWork(pairWork: AbstractWork<*>?, packageName: String): AbstractWork<*> {
        // Key exchange runs only after a pairing step that succeeded and only when no shared key
        // is recorded for the package; the pairing work clears that key on PairSuccess, so an old
        // key does not suppress the exchange.
        return if (pairWork == null || !pairWork.isSuccess || PushRecordHelper.withSasShareKey(workEnvironment, packageName)) {
            DummyWork<Any>(workEnvironment)
        } else SasKeyExchangeWork(workEnvironment, packageName)
    }

    override fun getWorkCount(): Int = 5

}
