package com.zalvono.sylib.syapi.webapi.net.exceptions;

import android.content.Context;

import com.zalvono.sylib.syapi.webapi.request.WebApiError;

import java.io.IOException;

/**
 * A WebAPI answered with an error, or could not be reached (then the cause is the network error).
 */
public class WebApiErrorException extends Exception {
    private final WebApiError mWebApiError;

    public WebApiErrorException(WebApiError webApiError) {
        super(webApiError != null ? webApiError.toString() : null);
        mWebApiError = webApiError;
    }

    public WebApiErrorException(WebApiError webApiError, Throwable cause) {
        super(webApiError != null ? webApiError.toString() : null, cause);
        mWebApiError = webApiError;
    }

    public WebApiError getWebApiError() {
        return mWebApiError;
    }

    /**
     * The message shown to the user for this error.
     */
    public String getErrorMessage() {
        return mWebApiError != null ? mWebApiError.getMessage() : getMessage();
    }

    /**
     * The message shown to the user for this error; a subclass may build it with the context.
     */
    public String getErrorMessage(Context context) {
        return getErrorMessage();
    }

    /**
     * The server could not be reached, so no answer was had.
     */
    public boolean isNetworkError() {
        return getCause() instanceof IOException;
    }
}
