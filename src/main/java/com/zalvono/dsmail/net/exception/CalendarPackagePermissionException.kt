/*
 * WebApiErrorException subtype that CalendarWebApiErrorInterpreter creates when
 * ApiBaseCalendarRequest.isPackagePermissionError matches the error code.
 */
package com.zalvono.dsmail.net.exception

import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException
import com.zalvono.sylib.syapi.webapi.request.WebApiError

class CalendarPackagePermissionException(webApiError: WebApiError) :
    WebApiErrorException(webApiError)
