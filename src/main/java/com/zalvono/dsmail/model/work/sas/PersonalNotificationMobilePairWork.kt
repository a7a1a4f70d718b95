/*
 * Tries to pair this device for push notifications of one package and reports the outcome as the
 * work's success flag.
 */
package com.zalvono.dsmail.model.work.sas

import com.zalvono.dsmail.model.push.record.PushRecordHelper
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.sylib.syapi.sns.SnsException
import com.zalvono.sylib.syapi.sns.SnsFlowHelper
import com.zalvono.sylib.syapi.webapi.work.AbstractWork

class PersonalNotificationMobilePairWork(
    private val workEnvironment: MailWorkEnvironment,
    private val packageName: String
) : AbstractWork<Unit>(workEnvironment) {

    override fun onWork() {
        val pushNotificationManager = workEnvironment.pushNotificationManager
        var isSuccess = true
        try {
            val pairResult = pushNotificationManager.tryToPair(packageName)
            if (pairResult == SnsFlowHelper.PairResult.PairSuccess) {
                // A PairSuccess clears the stored share key for the package so that a later key
                // exchange step is not skipped; any other result keeps the existing key.
                PushRecordHelper.clearSasShareKey(workEnvironment, packageName)
            }
            isSuccess = pairResult.isPaired
        } catch (e: SnsException) {
            LogUtil.e(LOG_TAG, "pair failed with sns exception", e)
            isSuccess = false
            setException(e)
        }
        setSuccess(isSuccess)
    }

    companion object {
        private const val LOG_TAG = "PersonalNotificationMobilePairWork"
    }
}
