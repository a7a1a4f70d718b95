package com.zalvono.sylib.syapi.webapi.request;

import android.content.Context;
import android.util.SparseIntArray;

import com.zalvono.sylib.syapi.R;
import com.zalvono.sylib.syapi.webapi.net.exceptions.Common;

/**
 * An error code answered by a WebAPI, the API and method that answered it, and the message shown
 * for it.
 */
public class WebApiError {
    private static final String API_AUTH = "SYNO.API.Auth";

    private final String mApiName;
    private final String mMethodName;
    private final int mErrorCode;
    private String mMessage;

    public WebApiError(String apiName, String methodName, int errorCode, String message) {
        mApiName = apiName;
        mMethodName = methodName;
        mErrorCode = errorCode;
        mMessage = message;
    }

    public String getApiName() {
        return mApiName;
    }

    public String getMethodName() {
        return mMethodName;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    /**
     * The session is gone: no permission, timed out, interrupted or unknown session id.
     */
    public boolean isNoPermissionError() {
        return Common.isSessionError(mErrorCode);
    }

    /**
     * The user may not use the application the API belongs to.
     */
    public boolean isNoApprivilegeError() {
        return mErrorCode == Common.WEBAPI_ERROR.NO_APPPRIVILEGE.getCode();
    }

    public boolean isFromAuthApi() {
        return API_AUTH.equals(mApiName);
    }

    @Override
    public String toString() {
        return "WebApiError{" + mApiName + "." + mMethodName + ", code=" + mErrorCode + ", message=" + mMessage + "}";
    }

    /**
     * The table code -> message resource of one request. A code that is not registered gets the
     * generic message with its number.
     */
    public static class Builder {
        private final Context mContext;
        private final String mApiName;
        private final String mMethodName;
        private final SparseIntArray mErrorMap = new SparseIntArray();

        public Builder(Context context, String apiName, String methodName) {
            mContext = context;
            mApiName = apiName;
            mMethodName = methodName;
        }

        /**
         * Registers the message of a code; a code registered before keeps its message.
         */
        public Builder registerError(int errorCode, int messageResId) {
            return registerError(errorCode, messageResId, false);
        }

        /**
         * Registers the message of a code; with override, replaces a message registered before.
         */
        public Builder registerError(int errorCode, int messageResId, boolean override) {
            if (override || mErrorMap.indexOfKey(errorCode) < 0) {
                mErrorMap.put(errorCode, messageResId);
            }
            return this;
        }

        public WebApiError build(int errorCode) {
            String message = null;
            if (mContext != null) {
                int resId = mErrorMap.get(errorCode, 0);
                message = resId != 0
                        ? mContext.getString(resId)
                        : mContext.getString(R.string.error_with_code, errorCode);
            }
            return new WebApiError(mApiName, mMethodName, errorCode, message);
        }
    }
}
