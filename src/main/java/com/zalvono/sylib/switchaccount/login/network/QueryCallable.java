/*
 * Posts one API info query to a server and returns the parsed reply paired with the base URL it
 * was sent to. The request goes to webapi/query.cgi under that URL, with form fields asking for
 * all APIs. Gson reads the JSON body, and the result is passed to VoUtil.validate under the info
 * API name before it is returned.
 */
package com.zalvono.sylib.switchaccount.login.network;

import android.util.Pair;

import com.google.gson.Gson;
import com.zalvono.sylib.switchaccount.login.util.VoUtil;
import com.zalvono.sylib.syapi.webapi.vos.response.ApiResponseVo;
import com.zalvono.sylib.syhttp3.SyHttpClient;
import com.zalvono.sylib.util.IOUtils;

import java.io.Reader;
import java.net.URL;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A callable which queries the API info of a server.
 */
public class QueryCallable implements Callable<Pair<URL, ApiResponseVo>> {
    private final static String TAG = QueryCallable.class.getSimpleName();
    private final URL mUrl;
    private final SyHttpClient mClient;

    public QueryCallable(URL url, SyHttpClient client) {
        mUrl = url;
        mClient = client;
    }

    @Override
    public Pair<URL, ApiResponseVo> call() throws Exception {
        HttpUrl httpUrl = HttpUrl.get(mUrl)
                .newBuilder()
                .addPathSegments("webapi/query.cgi")
                .build();
        FormBody formBody = new FormBody.Builder()
                .add("api", "SYNO.API.Info")
                .add("method", "query")
                .add("version", Integer.toString(ApiAuth.WEBAPI_AUTH_VERSION))
                .add("query", "all")
                .build();
        Request request = new Request.Builder()
                .url(httpUrl)
                .post(formBody)
                .build();
        // execute blocks the calling thread, so call belongs off the Android main thread; network
        // failures surface as exceptions thrown from call.
        Response closeableResponse = mClient.newCall(request).execute();
        Reader reader = null;
        try {
            reader = closeableResponse.body().charStream();
            Gson gson = new Gson();
            ApiResponseVo apiResponseVo = gson.fromJson(reader, ApiResponseVo.class);
            VoUtil.validate("SYNO.API.Info", apiResponseVo);
            return new Pair<>(mUrl, apiResponseVo);
        } finally {
            // The reader is closed even when parsing or validation throws.
            IOUtils.closeSilently(reader);
        }
    }
}
