/*
 * Unpairs this device for one package through the push notification manager and returns whether
 * that worked as the work's Boolean result.
 */
package com.zalvono.dsmail.model.work.sas

import com.zalvono.dsmail.model.push.PushNotificationManager
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment
import com.zalvono.sylib.syapi.sns.SnsException
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler

class PersonalNotificationMobileUnPairWork(
    workEnvironment: MailWorkEnvironment,
    private val packageName: String,
    private val isForDisablePlugin: Boolean
) : AbstractWork<Boolean>(workEnvironment) {
    /**
     * Stays false unless tryToUnPair returns true, so a non-mail environment or an SnsException
     * both yield false.
     */
    private var success: Boolean = false

    override fun onWork() {
        val environment = workEnvironment as? MailWorkEnvironment ?: return
        val pushNotificationManager: PushNotificationManager = environment.pushNotificationManager
        try {
            success = pushNotificationManager.tryToUnPair(packageName, isForDisablePlugin)
        } catch (e: SnsException) {
            e.printStackTrace()
            setException(e)
        }
    }

    /**
     * The result is set after the base class's handling and carries the value left by onWork.
     */
    override fun onSetResult(workStatusHandler: WorkStatusHandler<Boolean>) {
        super.onSetResult(workStatusHandler)
        workStatusHandler.setResult(success)
    }

}
