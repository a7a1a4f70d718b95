/*
 * Error-code mapping for MailPlus requests, open so that MailClientGetInfoErrorInterpreter can put
 * its own case in front. Privilege and not-enabled-on-server errors become
 * MailPlusNotLoginException with a fixed no-privilege message, and other codes take the generic
 * WebApiErrorInterpreter path.
 */
package com.zalvono.dsmail.net.interpreters

import android.content.Context

import com.zalvono.dsmail.R
import com.zalvono.dsmail.net.exception.MailPlusNotLoginException
import com.zalvono.dsmail.net.request.ApiBaseMailClientRequest
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException
import com.zalvono.sylib.syapi.webapi.net.exceptions.interpreters.WebApiErrorInterpreter
import com.zalvono.sylib.syapi.webapi.request.ApiRequest

open class MailPlusWebApiErrorInterpreter(context: Context, apiRequest: ApiRequest) :
    WebApiErrorInterpreter(context, apiRequest) {

    override fun interpreteAsWebApiErrorException(errorCode: Int): WebApiErrorException {
        val webApiError = apiRequest!!.getError(context, errorCode)

        // Any one of three tests is enough: the WebApiError's own no-app-privilege flag or either
        // ApiBaseMailClientRequest code test.
        return if (webApiError.isNoApprivilegeError
            || ApiBaseMailClientRequest.isErrorNoEnoughPrivilege(errorCode)
            || ApiBaseMailClientRequest.isErrorNotEnabledInServer(errorCode)
        ) {
            val errorMsg = context.getString(R.string.error__login__no_privilege__action)
            // Replaces the server message on the WebApiError, so every matched case shows the same
            // localized text.
            webApiError.setMessage(errorMsg)
            MailPlusNotLoginException(webApiError)
        } else {
            super.interpreteAsWebApiErrorException(errorCode)
        }
    }
}
