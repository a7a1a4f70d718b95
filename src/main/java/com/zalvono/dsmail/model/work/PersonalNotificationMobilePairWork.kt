/*
 * Asks the push notification manager to pair this device and marks the work successful when the
 * pair result reports paired. A PairSuccess result clears any stored SAS share key. An
 * SnsException is logged and kept as the work's exception, and success stays false.
 */
package com.zalvono.dsmail.model.work

import com.zalvono.dsmail.model.push.PushRecordHelper
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.sylib.syapi.sns.SnsException
import com.zalvono.sylib.syapi.sns.SnsFlowHelper
import com.zalvono.sylib.syapi.webapi.work.AbstractWork

class PersonalNotificationMobilePairWork(private val workEnvironment: MailWorkEnvironment) : AbstractWork<Unit>(workEnvironment) {

    companion object {
        private val LOG_TAG = PersonalNotificationMobilePairWork::class.java.simpleName
    }

    override fun onWork() {
        val pushNotificationManager = workEnvironment.pushNotificationManager

        var isPaired = false
        try {
            val pairResult = pushNotificationManager.tryToPair()
            if (pairResult == SnsFlowHelper.PairResult.PairSuccess) {
                PushRecordHelper.clearSasShareKey(workEnvironment)
            }
            // Success follows the result's own isPaired flag rather than a check for equality with
            // PairSuccess.
            isPaired = pairResult.isPaired
        } catch (e: SnsException) {
            LogUtil.e(LOG_TAG, "pair failed with sns exception", e)
            exception = e
        }
        setSuccess(isPaired)
    }
}
