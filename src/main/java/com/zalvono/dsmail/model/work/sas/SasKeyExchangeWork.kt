/*
 * Asks the push notification manager to run a SAS key exchange for one package and reports the
 * outcome through setSuccess: true from the subscription's first callback, false from its error
 * callback.
 */
package com.zalvono.dsmail.model.work.sas

import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.AbstractWork

import io.reactivex.disposables.Disposable

/**
 * Taking a MailWorkEnvironment rather than a plain WorkEnvironment is what lets onWork reach
 * pushNotificationManager.
 */
class SasKeyExchangeWork(
    private val workEnvironment: MailWorkEnvironment,
    private val packageName: String
) : AbstractWork<Unit>(workEnvironment) {

    /**
     * Holds the handle returned by subscribe, so the subscription stays referenced by this work.
     */
    private var disposableOnResult: Disposable? = null

    override fun onWork() {
        disposableOnResult = workEnvironment.pushNotificationManager.requestSasKeyExchange(packageName)
            .subscribe({
                // on success
                setSuccess(true)
            }, {
                // on error
                setSuccess(false)
            })
    }
}
