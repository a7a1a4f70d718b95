/*
 * Decides whether a login failure is recoverable, for both the web API error type and the
 * not-logged-in exception type: invalid authentication and the three password-expiry or
 * must-change states count as recoverable.
 */
package com.zalvono.dsmail.util

import com.zalvono.sylib.syapi.webapi.net.exceptions.NotLoginException
import com.zalvono.sylibx.switchaccount.webapi.throwable.WebApiErrorCode
import com.zalvono.sylibx.switchaccount.webapi.throwable.WebApiException

object LoginExceptionUtil {

    @JvmStatic
    fun isRecoverableException(webApiException: WebApiException): Boolean {
        return when (webApiException.webApiErrorCode) {
            WebApiErrorCode.WEBAPI_AUTH_ERR_INVALID,
            WebApiErrorCode.WEBAPI_LDAP_ERR_PWD_EXPIRED_CANT_CHANGE,
            WebApiErrorCode.WEBAPI_LDAP_ERR_PWD_EXPIRED,
            WebApiErrorCode.WEBAPI_LDAP_ERR_PWD_MUST_CHANGE -> true
            else -> {
                false
            }
        }
    }

    @JvmStatic
    fun isRecoverableException(notLoginException: NotLoginException): Boolean {
        // True if any one of the four predicates holds.
        return notLoginException.isAuthFail() || notLoginException.isPwdExpired()
                || notLoginException.isPwdExpiredCantChange() || notLoginException.isPwdMustChange()
    }

}
