/*
 * Decides whether a failed login counts as recoverable. That means the credentials were rejected,
 * or the password expired or must change. There is one overload per exception type.
 */
package com.zalvono.dsmail.util.loginlogout

import com.zalvono.sylib.syapi.webapi.net.exceptions.NotLoginException
import com.zalvono.sylibx.switchaccount.webapi.throwable.WebApiErrorCode
import com.zalvono.sylibx.switchaccount.webapi.throwable.WebApiException
import kotlin.jvm.JvmStatic

object LoginExceptionUtil {
    @JvmStatic
    fun isRecoverableException(webApiException: WebApiException): Boolean {
        // Any error code not listed below, including future ones, yields false.
        return when (webApiException.webApiErrorCode) {
            WebApiErrorCode.WEBAPI_AUTH_ERR_INVALID,
            WebApiErrorCode.WEBAPI_LDAP_ERR_PWD_EXPIRED_CANT_CHANGE,
            WebApiErrorCode.WEBAPI_LDAP_ERR_PWD_EXPIRED,
            WebApiErrorCode.WEBAPI_LDAP_ERR_PWD_MUST_CHANGE -> true
            else -> false
        }
    }

    @JvmStatic
    fun isRecoverableException(notLoginException: NotLoginException): Boolean {
        // True if any one of these four flags is set; with all four clear the failure is not
        // recoverable.
        return notLoginException.isAuthFail ||
                notLoginException.isPwdExpired ||
                notLoginException.isPwdExpiredCantChange ||
                notLoginException.isPwdMustChange
    }
}
