/*
 * Login-required error for mail, passing the WebApiError straight to NotLoginException.
 */
package com.zalvono.dsmail.net

import com.zalvono.sylib.syapi.webapi.net.exceptions.NotLoginException
import com.zalvono.sylib.syapi.webapi.request.WebApiError

class MailPlusNotLoginException(webApiError: WebApiError) : NotLoginException(webApiError)
