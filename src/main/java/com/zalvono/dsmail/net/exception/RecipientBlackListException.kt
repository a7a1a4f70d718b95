/*
 * Wraps a WebApiError for a blocked recipient and keeps that recipient so the message can name it.
 */
package com.zalvono.dsmail.net.exception

import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException
import com.zalvono.sylib.syapi.webapi.request.WebApiError

class RecipientBlackListException(
    webApiError: WebApiError,
    val recipient: String
) : WebApiErrorException(webApiError) {
    /**
     * Formats the blocked-address string with recipient as its argument, replacing whatever
     * message the WebApiError holds.
     */
    override fun getErrorMessage(): String {
        return App.getContext()
            .getString(R.string.str_error_mail_blocked_address, recipient)
    }
}
