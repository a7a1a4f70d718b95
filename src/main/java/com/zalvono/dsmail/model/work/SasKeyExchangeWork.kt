/*
 * Requests a SAS key exchange from the push manager of the mail work environment. The work reports
 * success when the returned stream delivers a value and failure when it errors.
 */
package com.zalvono.dsmail.model.work

import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.AbstractWork
import io.reactivex.disposables.Disposable

class SasKeyExchangeWork(private val workEnvironment: MailWorkEnvironment) : AbstractWork<Unit>(workEnvironment) {

    private var disposableOnResult: Disposable? = null

    override fun onWork() {
        // The result is set inside the callbacks, so it arrives after onWork returns unless the
        // source emits synchronously.
        disposableOnResult = workEnvironment.pushNotificationManager.requestSasKeyExchange()
                .subscribe(
                {
                    setSuccess(true)
                },
                {
                    // ignore error
                    setSuccess(false)
                }
        )
    }
}
