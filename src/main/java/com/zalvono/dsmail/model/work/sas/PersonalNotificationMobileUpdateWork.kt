/*
 * Asks the shared push notification manager to run its update for one package and records the
 * outcome as the work's success flag, keeping any SnsException on the work.
 */
package com.zalvono.dsmail.model.work.sas

import com.zalvono.dsmail.model.push.PushNotificationManager
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.sylib.syapi.sns.SnsException
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylibx.applog.core.SyLog

class PersonalNotificationMobileUpdateWork(
    workEnvironment: WorkEnvironment,
    private val packageName: String
) : AbstractWork<Unit>(workEnvironment) {

    override fun onWork() {
        // The manager comes from StatusManager rather than from the environment, so a plain
        // WorkEnvironment is enough here.
        val pushNotificationManager: PushNotificationManager =
            StatusManager.getPushNotificationManagerInstance()
        var isSuccess = false
        try {
            isSuccess = pushNotificationManager.tryToUpdate(packageName)
        } catch (e: SnsException) {
            LogUtil.e(LOG_TAG, "update for $packageName failed with sns exception", e)
            SyLog.e("[$packageName push api] update failed with sns exception ${e.message}, ${e.cause}")
            setException(e)
        }
        setSuccess(isSuccess)
    }

    companion object {
        private const val LOG_TAG = "PersonalNotificationMobileUpdateWork"
    }
}
