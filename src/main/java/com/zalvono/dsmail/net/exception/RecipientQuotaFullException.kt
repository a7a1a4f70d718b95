/*
 * Wraps a WebApiError for a recipient whose quota is full and keeps that recipient for the
 * message.
 */
package com.zalvono.dsmail.net.exception

import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.ext.getReplacedString
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException
import com.zalvono.sylib.syapi.webapi.request.WebApiError

class RecipientQuotaFullException(
    webApiError: WebApiError,
    val recipient: String
) : WebApiErrorException(webApiError) {

    /**
     * Uses the getReplacedString extension rather than getString to put recipient into the
     * quota-full message text.
     */
    override fun getErrorMessage(): String {
        return App.getContext().getReplacedString(
            R.string.mailplus_recipient_quota_full_message,
            recipient
        )
    }
}
