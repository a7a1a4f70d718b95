/*
 * Wraps a WebApiError but reports a fixed home-privilege message instead of the server's text.
 */
package com.zalvono.dsmail.net.exception

import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException
import com.zalvono.sylib.syapi.webapi.request.WebApiError

class HomeFolderException(webApiError: WebApiError) : WebApiErrorException(webApiError) {
    /**
     * Ignores the wrapped error's message and returns the localized string from the application
     * context.
     */
    override fun getErrorMessage(): String {
        return App.getContext().getString(R.string.error_home_privilege)
    }
}
