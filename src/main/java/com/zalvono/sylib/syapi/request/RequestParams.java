package com.zalvono.sylib.syapi.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of one WebAPI request, in the order they were put. A later put of the same key
 * replaces the earlier value but keeps its position.
 */
public class RequestParams {
    private final LinkedHashMap<String, Object> mParams = new LinkedHashMap<>();

    public RequestParams putParam(String key, Object value) {
        mParams.put(key, value);
        return this;
    }

    /**
     * Copies every parameter of the other set over this one.
     */
    public RequestParams appendExtraParams(RequestParams extraParams) {
        if (extraParams != null) {
            mParams.putAll(extraParams.mParams);
        }
        return this;
    }

    public Map<String, Object> getParams() {
        return mParams;
    }
}
