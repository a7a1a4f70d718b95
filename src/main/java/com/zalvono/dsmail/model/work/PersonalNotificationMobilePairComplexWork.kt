/*
 * Runs three works in order to set up push pairing. It first enables mobile notifications, then
 * pairs the device, and then runs SasKeyExchangeWork only when it is needed.
 */
package com.zalvono.dsmail.model.work

import com.zalvono.dsmail.model.push.PushRecordHelper
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.AbstractSequentialWork
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.DummyWork

class PersonalNotificationMobilePairComplexWork(private val workEnvironment: MailWorkEnvironment) : AbstractSequentialWork<Unit>(workEnvironment) {
    override fun getWorkCount() = 3

    override fun onPrepareRequestWork(index: Int, prevWork: AbstractWork<*>?): AbstractWork<*> {
        return when (index) {
            0 -> PersonalNotificationSetMobileEnableComplexWork(workEnvironment, true)
            1 -> PersonalNotificationMobilePairWork(workEnvironment)
            // prevWork here is the pairing work. The key exchange runs only if pairing succeeded
            // and no SAS share key is stored; otherwise a DummyWork fills the slot.
            2 -> if (prevWork?.isSuccess == true && !PushRecordHelper.withSasShareKey(workEnvironment)) {
                SasKeyExchangeWork(workEnvironment)
            } else {
                DummyWork(workEnvironment)
            }
            else -> DummyWork(workEnvironment)
        }
    }
}
