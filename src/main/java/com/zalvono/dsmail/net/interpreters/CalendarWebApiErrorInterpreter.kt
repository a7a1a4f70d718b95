/*
 * Maps calendar API error codes to typed exceptions: the request builds the WebApiError,
 * ApiBaseCalendarRequest helpers classify the code, and unmatched codes fall back to the generic
 * WebApiErrorInterpreter mapping.
 */
package com.zalvono.dsmail.net.interpreters

import android.content.Context

import com.zalvono.dsmail.net.exception.CalendarNotRecoverSyncException
import com.zalvono.dsmail.net.exception.CalendarPackagePermissionException
import com.zalvono.dsmail.net.request.calendar.ApiBaseCalendarRequest
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException
import com.zalvono.sylib.syapi.webapi.net.exceptions.interpreters.WebApiErrorInterpreter
import com.zalvono.sylib.syapi.webapi.request.ApiRequest

class CalendarWebApiErrorInterpreter(
    context: Context,
    apiRequest: ApiRequest
) : WebApiErrorInterpreter(context, apiRequest) {

    override fun interpreteAsWebApiErrorException(errorCode: Int): WebApiErrorException {
        // The error is built before any check; apiRequest must be non-null here, or the !! throws
        // NullPointerException.
        val error = apiRequest!!.getError(context, errorCode)

        // The sync-recovery test runs before the permission test, so a code matching both becomes
        // CalendarNotRecoverSyncException.
        return when {
            ApiBaseCalendarRequest.isNotRecoverSyncError(errorCode) ->
                CalendarNotRecoverSyncException(error)

            ApiBaseCalendarRequest.isPackagePermissionError(errorCode) ->
                CalendarPackagePermissionException(error)

            else -> super.interpreteAsWebApiErrorException(errorCode)
        }
    }
}
