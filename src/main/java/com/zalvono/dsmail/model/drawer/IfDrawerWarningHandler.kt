/*
 * Defines the contract for drawer warnings: register a callback, then start and stop the status
 * subscriptions.
 */
package com.zalvono.dsmail.model.drawer

import com.zalvono.dsmail.model.data.MailClientQuotaInfo

interface IfDrawerWarningHandler {
    fun setWarningCallback(callback: Callback)

    fun subscribeWarningStatus()

    fun disposeWarningStatus()

    fun interface Callback {
        fun handleWarningStatus(info: MailClientQuotaInfo?)
    }
}
