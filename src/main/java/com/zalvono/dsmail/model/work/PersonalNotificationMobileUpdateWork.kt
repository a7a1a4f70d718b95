/*
 * Runs the push-notification update through the shared push manager and reports the flag it
 * returns as this work's success, attaching any SnsException it raises.
 */
package com.zalvono.dsmail.model.work

import com.zalvono.dsmail.model.push.PushNotificationManager
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.sylib.syapi.sns.SnsException
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class PersonalNotificationMobileUpdateWork(workEnvironment: WorkEnvironment) : AbstractWork<Unit>(workEnvironment) {
    override fun onWork() {
        val pNMHelper: PushNotificationManager = StatusManager.getPushNotificationManagerInstance()
        // Stays false if tryToUpdate throws SnsException, so that case still reports failure.
        // Other exception types are not caught here and skip setSuccess.
        var success = false
        try {
            success = pNMHelper.tryToUpdate()
        } catch (e: SnsException) {
            LogUtil.e(LOG_TAG, "update failed with sns exception", e)
            setException(e)
        }
        setSuccess(success)
    }

    companion object {
        private const val LOG_TAG = "PersonalNotificationMobileUpdateWork"
    }
}
