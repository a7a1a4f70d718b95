package com.zalvono.sylib.syapi.webapi.net.exceptions.interpreters;

import android.content.Context;

import com.zalvono.sylib.syapi.webapi.net.exceptions.NotLoginException;
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException;
import com.zalvono.sylib.syapi.webapi.request.ApiRequest;
import com.zalvono.sylib.syapi.webapi.request.WebApiError;

/**
 * Turns the error code a request was answered with into the exception its work fails with. A
 * session error means the login is lost; any other code is a plain WebAPI error.
 */
public class WebApiErrorInterpreter {
    private final Context mContext;
    private final ApiRequest mApiRequest;

    public WebApiErrorInterpreter(Context context, ApiRequest apiRequest) {
        mContext = context;
        mApiRequest = apiRequest;
    }

    public Context getContext() {
        return mContext;
    }

    public ApiRequest getApiRequest() {
        return mApiRequest;
    }

    public WebApiErrorException interpreteAsWebApiErrorException(int errorCode) {
        WebApiError webApiError = mApiRequest != null
                ? mApiRequest.getError(mContext, errorCode)
                : new WebApiError(null, null, errorCode, null);
        if (webApiError.isNoPermissionError()) {
            return new NotLoginException(webApiError);
        }
        return new WebApiErrorException(webApiError);
    }
}
