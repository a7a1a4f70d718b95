/*
 * Gives contact requests one extra mapping: a no-contact-permission error code becomes
 * ContactNoPermissionException, while every other code takes the base WebApiErrorInterpreter path.
 */
package com.zalvono.dsmail.net.interpreters

import android.content.Context

import com.zalvono.dsmail.net.exception.ContactNoPermissionException
import com.zalvono.dsmail.net.request.contact.ApiBaseContactRequest
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException
import com.zalvono.sylib.syapi.webapi.net.exceptions.interpreters.WebApiErrorInterpreter
import com.zalvono.sylib.syapi.webapi.request.ApiRequest

class ContactWebApiErrorInterpreter constructor(
    context: Context,
    apiRequest: ApiRequest
) : WebApiErrorInterpreter(context, apiRequest) {

    override fun interpreteAsWebApiErrorException(errorCode: Int): WebApiErrorException {
        // getError is called only on this branch, so other codes reach the base class without a
        // lookup here.
        return if (ApiBaseContactRequest.isErrorNoContactPermission(errorCode)) {
            ContactNoPermissionException(apiRequest!!.getError(context, errorCode))
        } else {
            super.interpreteAsWebApiErrorException(errorCode)
        }
    }
}
