/*
 * NotLoginException subtype that MailPlusWebApiErrorInterpreter raises for privilege and
 * not-enabled errors, carrying the rewritten message.
 */
package com.zalvono.dsmail.net.exception

import com.zalvono.sylib.syapi.webapi.net.exceptions.NotLoginException
import com.zalvono.sylib.syapi.webapi.request.WebApiError

class MailPlusNotLoginException(webApiError: WebApiError) : NotLoginException(webApiError)
