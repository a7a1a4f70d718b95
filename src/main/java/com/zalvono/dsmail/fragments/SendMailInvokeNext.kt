/*
 * Moves the composer's send process on to the next status, keeping the same schedule seconds.
 */
package com.zalvono.dsmail.fragments

class SendMailInvokeNext(private val status: ComposerFragment.SendMailStatus,
                         private val fragment: ComposerFragment,
                         private val scheduleSecond: Int) : () -> Unit {

    override fun invoke() {
        // A null next status ends the chain without any call.
        status.nextStatus?.let { nextStatus ->
            fragment.sendMailProcess(nextStatus, scheduleSecond)
        }
    }
}
