package com.zalvono.sylib.syapi.webapi.request;

import android.content.Context;

import com.zalvono.sylib.syapi.R;
import com.zalvono.sylib.syapi.webapi.net.Api;
import com.zalvono.sylib.syapi.webapi.net.exceptions.Common;

/**
 * A request with a version rule and an error table. Subclasses add their own error codes in
 * createErrorBuilder on top of the common WebAPI codes registered here.
 */
public abstract class ApiRequest extends AbstractApiRequest {

    /**
     * Picks the version to send from the API the server serves.
     */
    public interface VersionComputer {
        int computeVersion(Api api);
    }

    private VersionComputer mVersionComputer;

    protected ApiRequest(String apiName) {
        super(apiName);
    }

    protected ApiRequest(String apiName, VersionComputer versionComputer) {
        super(apiName);
        mVersionComputer = versionComputer;
    }

    public VersionComputer getVersionComputer() {
        return mVersionComputer;
    }

    public void setVersionComputer(VersionComputer versionComputer) {
        mVersionComputer = versionComputer;
    }

    @Override
    protected VersionComputer getCallVersionComputer() {
        return mVersionComputer;
    }

    /**
     * The error table of this request: the common WebAPI codes.
     */
    public WebApiError.Builder createErrorBuilder(Context context) {
        WebApiError.Builder builder = new WebApiError.Builder(context, getApiName(),
                getApiMethod() != null ? getApiMethod().toString() : null);
        builder.registerError(Common.WEBAPI_ERROR.UNKNOWN.getCode(), R.string.error_system);
        builder.registerError(Common.WEBAPI_ERROR.BAD_REQUEST.getCode(), R.string.error_system);
        builder.registerError(Common.WEBAPI_ERROR.NO_PERMISSION.getCode(), R.string.error__login__session_timeout);
        builder.registerError(Common.WEBAPI_ERROR.SESSION_TIMEOUT.getCode(), R.string.error__login__session_timeout);
        builder.registerError(Common.WEBAPI_ERROR.SESSION_INTERRUPTED.getCode(), R.string.error__login__session_timeout);
        builder.registerError(Common.WEBAPI_ERROR.SID_NOT_FOUND.getCode(), R.string.error__login__session_timeout);
        builder.registerError(Common.WEBAPI_ERROR.NO_APPPRIVILEGE.getCode(), R.string.error__login__no_privilege);
        return builder;
    }

    /**
     * The error for a code answered to this request, with its message.
     */
    public WebApiError getError(Context context, int errorCode) {
        return createErrorBuilder(context).build(errorCode);
    }
}
