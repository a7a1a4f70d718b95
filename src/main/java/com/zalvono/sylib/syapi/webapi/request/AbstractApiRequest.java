package com.zalvono.sylib.syapi.webapi.request;

import com.zalvono.sylib.syapi.request.RequestParams;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

/**
 * Builder of WebAPI calls for one API. A subclass sets the method and the parameters in a setAs*
 * method, then generates the call.
 */
public abstract class AbstractApiRequest {

    /**
     * A method of the API; toString() gives the name sent on the wire.
     */
    public interface Method {
    }

    private final String mApiName;
    private Method mApiMethod;
    private final RequestParams mRequestParams = new RequestParams();
    /**
     * Where a download call writes the answer body.
     */
    protected String mDownloadFileName;

    protected AbstractApiRequest(String apiName) {
        mApiName = apiName;
    }

    public String getApiName() {
        return mApiName;
    }

    public Method getApiMethod() {
        return mApiMethod;
    }

    public void setApiMethod(Method apiMethod) {
        mApiMethod = apiMethod;
    }

    public RequestParams getRequestParams() {
        return mRequestParams;
    }

    public void putParam(String key, Object value) {
        mRequestParams.putParam(key, value);
    }

    protected abstract ApiRequest.VersionComputer getCallVersionComputer();

    public <ResponseType extends BasicResponseVo> ApiRequestCall<ResponseType> generateCall(Class<ResponseType> returnType) {
        return new ApiRequestCall<>(this, mApiName, getMethodName(), getCallVersionComputer(),
                mRequestParams.getParams(), returnType, false, null);
    }

    public <ResponseType extends BasicResponseVo> ApiRequestCall<ResponseType> generateDownloadCall(Class<ResponseType> returnType) {
        return new ApiRequestCall<>(this, mApiName, getMethodName(), getCallVersionComputer(),
                mRequestParams.getParams(), returnType, true, mDownloadFileName);
    }

    private String getMethodName() {
        if (mApiMethod == null) {
            throw new IllegalStateException("no method set for " + mApiName);
        }
        return mApiMethod.toString();
    }

    @Override
    public String toString() {
        return mApiName + "." + (mApiMethod != null ? mApiMethod.toString() : "?") + " " + mRequestParams.getParams().keySet();
    }
}
