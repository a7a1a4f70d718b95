/*
 * Extends the MailPlus error mapping with a login case for the mail-client info request: a
 * no-permission error there is reported as NotLoginException with a login-privilege message.
 */
package com.zalvono.dsmail.net.interpreters

import android.content.Context

import com.zalvono.dsmail.R
import com.zalvono.dsmail.net.request.ApiMailClientInfo
import com.zalvono.sylib.syapi.webapi.net.exceptions.NotLoginException
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException
import com.zalvono.sylib.syapi.webapi.request.ApiRequest

class MailClientGetInfoErrorInterpreter(
    context: Context,
    apiRequest: ApiRequest
) : MailPlusWebApiErrorInterpreter(context, apiRequest) {

    override fun interpreteAsWebApiErrorException(errorCode: Int): WebApiErrorException {
        val webApiError = apiRequest!!.getError(context, errorCode)
        // The no-permission rule applies only when the request is ApiMailClientInfo; for any other
        // request or error, MailPlusWebApiErrorInterpreter decides.
        return if (apiRequest is ApiMailClientInfo && webApiError.isNoPermissionError) {
            val errorMsg = context.getString(R.string.error__login__no_privilege)
            // The message is overwritten on the WebApiError before wrapping, so the exception
            // carries the localized text.
            webApiError.setMessage(errorMsg)
            NotLoginException(webApiError)
        } else {
            super.interpreteAsWebApiErrorException(errorCode)
        }
    }
}
