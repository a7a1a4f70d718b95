package com.zalvono.sylib.syapi.webapi.work;

import android.content.Context;

import com.zalvono.sylib.syapi.webapi.net.exceptions.Common;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NotLoginException;
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException;
import com.zalvono.sylib.syapi.webapi.request.WebApiError;
import com.zalvono.sylibx.switchaccount.webapi.throwable.WebApiErrorCode;
import com.zalvono.sylibx.switchaccount.webapi.throwable.WebApiException;

/**
 * Turns an error of the login library into the exception the works of this library use.
 */
public final class WebApiExceptionConverter {
    private static final String API_AUTH = "SYNO.API.Auth";
    private static final String METHOD_LOGIN = "login";

    private WebApiExceptionConverter() {
    }

    /**
     * A login refused by SYNO.API.Auth or a lost session becomes a NotLoginException whose error
     * is from the auth API; any other code becomes a plain WebApiErrorException. The message is
     * the one the login library shows for the code. The login error is not kept as the cause: it
     * is an IOException and would read as a network error.
     */
    public static WebApiErrorException toLoginWebApiErrorException(WebApiException exception, Context context) {
        WebApiErrorCode errorCode = exception.getWebApiErrorCode();
        int code = errorCode.getCode();
        String message = context != null ? errorCode.toString(context, false) : null;
        WebApiError webApiError = new WebApiError(API_AUTH, METHOD_LOGIN, code, message);
        if (errorCode.isAuthError() || Common.isSessionError(code)) {
            return new NotLoginException(webApiError);
        }
        return new WebApiErrorException(webApiError);
    }
}
