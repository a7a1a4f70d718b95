package com.zalvono.sylib.syapi.webapi.net;

import com.zalvono.sylib.syapi.webapi.net.exceptions.NoApiException;
import com.zalvono.sylib.syapi.webapi.vos.ApiVo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The API table of the connected server (from SYNO.API.Info). SYNO.API.Info itself is always known,
 * at query.cgi, so the table can be fetched.
 */
public class ApiManager {
    public static final String API_INFO = "SYNO.API.Info";
    private static final String API_INFO_PATH = "query.cgi";

    private final Map<String, Api> mKnownApis = new HashMap<>();

    public ApiManager() {
        reset();
    }

    private void reset() {
        mKnownApis.clear();
        mKnownApis.put(API_INFO, new Api(API_INFO, API_INFO_PATH, 1, 1));
    }

    /**
     * The API of that name, or null when the server does not serve it.
     */
    public synchronized Api retrieve(String apiName) {
        return mKnownApis.get(apiName);
    }

    /**
     * Like retrieve, but a missing API is an error.
     */
    public synchronized Api fetchAPI(String apiName) throws NoApiException {
        Api api = mKnownApis.get(apiName);
        if (api == null) {
            throw new NoApiException(apiName);
        }
        return api;
    }

    public synchronized void setKnownApiVos(Map<String, ApiVo> apiVoMap) {
        reset();
        if (apiVoMap == null) {
            return;
        }
        for (Map.Entry<String, ApiVo> entry : apiVoMap.entrySet()) {
            if (entry.getValue() != null) {
                mKnownApis.put(entry.getKey(), new Api(entry.getKey(), entry.getValue()));
            }
        }
    }

    public synchronized void setKnownAPIs(Map<String, Api> apiMap) {
        reset();
        if (apiMap != null) {
            mKnownApis.putAll(apiMap);
        }
    }

    public synchronized Map<String, Api> getKnownAPIs() {
        return Collections.unmodifiableMap(new HashMap<>(mKnownApis));
    }
}
