package com.zalvono.sylib.syapi.webapi.net;

import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;
import com.zalvono.sylib.syapi.webapi.request.ApiRequest;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One ready WebAPI call: api, method, parameters, how its version is chosen and the type its answer
 * is parsed into. A download call writes the body to the file named by its request.
 */
public class ApiRequestCall<ResponseType extends BasicResponseVo> {
    private final AbstractApiRequest mApiRequest;
    private final String mApiName;
    private final String mMethodName;
    private final ApiRequest.VersionComputer mVersionComputer;
    private final Map<String, Object> mParams;
    private final Class<ResponseType> mReturnType;
    private final boolean mIsDownload;
    private final String mDownloadFileName;

    public ApiRequestCall(AbstractApiRequest apiRequest, String apiName, String methodName,
                          ApiRequest.VersionComputer versionComputer, Map<String, Object> params,
                          Class<ResponseType> returnType, boolean isDownload, String downloadFileName) {
        mApiRequest = apiRequest;
        mApiName = apiName;
        mMethodName = methodName;
        mVersionComputer = versionComputer;
        mParams = new LinkedHashMap<>(params);
        mReturnType = returnType;
        mIsDownload = isDownload;
        mDownloadFileName = downloadFileName;
    }

    public AbstractApiRequest getApiRequest() {
        return mApiRequest;
    }

    public String getApiName() {
        return mApiName;
    }

    public String getMethodName() {
        return mMethodName;
    }

    public Map<String, Object> getParams() {
        return mParams;
    }

    public Class<ResponseType> getReturnType() {
        return mReturnType;
    }

    public ApiRequest.VersionComputer getVersionComputer() {
        return mVersionComputer;
    }

    public boolean isDownload() {
        return mIsDownload;
    }

    public String getDownloadFileName() {
        return mDownloadFileName;
    }

    /**
     * The version to send for the server's API. Without a version computer the highest version the
     * server serves is used.
     */
    public int getVersion(Api api) {
        if (mVersionComputer != null) {
            return mVersionComputer.computeVersion(api);
        }
        return api.getMaxVersion();
    }

    @Override
    public String toString() {
        return "ApiRequestCall{" + mApiName + "." + mMethodName + ", params=" + mParams.keySet() + "}";
    }
}
