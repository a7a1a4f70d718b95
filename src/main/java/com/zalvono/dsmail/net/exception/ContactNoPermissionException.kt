/*
 * Created by ContactWebApiErrorInterpreter when ApiBaseContactRequest flags the error code as a
 * missing contact permission.
 */
package com.zalvono.dsmail.net.exception

import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException
import com.zalvono.sylib.syapi.webapi.request.WebApiError

class ContactNoPermissionException(webApiError: WebApiError) : WebApiErrorException(webApiError)
