/*
 * WebApiErrorException subtype that CalendarWebApiErrorInterpreter creates when
 * ApiBaseCalendarRequest.isNotRecoverSyncError matches the error code.
 */
package com.zalvono.dsmail.net.exception

import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException
import com.zalvono.sylib.syapi.webapi.request.WebApiError

class CalendarNotRecoverSyncException(webApiError: WebApiError) :
    WebApiErrorException(webApiError)
