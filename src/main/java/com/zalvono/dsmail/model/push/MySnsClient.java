/*
 * Connects the SNS client base class to the app by supplying the push token, app version, push
 * provider code and API version that the base class asks for, and by carrying out its two kinds of
 * request. Web API calls go through the work environment's connection manager, but only when a
 * login with a cookie exists and no login error is recorded. SNS calls are posted straight to a
 * given URL with one OkHttp client. Skipped web API calls and failed SNS calls return a response
 * parsed from a JSON object whose success member is false, instead of throwing.
 */
package com.zalvono.dsmail.model.push;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalvono.dsmail.model.firebase.FirebaseEventUtil;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.util.LogUtil;
import com.zalvono.dsmail.util.loginlogout.HistoryUtils;
import com.zalvono.sylib.syapi.net.DummyProgressObserver;
import com.zalvono.sylib.syapi.sns.SnsClient;
import com.zalvono.sylib.syapi.sns.request.SnsRequest;
import com.zalvono.sylib.syapi.sns.request.SnsRequestCall;
import com.zalvono.sylib.syapi.sns.request.SnsRequestInterpreter;
import com.zalvono.sylib.syapi.sns.response.SnsResponseVo;
import com.zalvono.sylib.syapi.webapi.net.Api;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.net.ConnectionManager;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NoApiException;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;
import com.zalvono.sylibx.pushutil.common.PushUtil;
import com.zalvono.sylibx.pushutil.common.ServiceProviderType;

import java.io.IOException;
import java.io.StringReader;
import java.security.cert.CertificateException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Implementation for SnsClient to specify customize functions in applications.
 */
public class MySnsClient extends SnsClient {
    private static final String LOG_TAG = MySnsClient.class.getSimpleName();

    /**
     * Source of the context, API list, connection manager and request execution used below; it is
     * set once in the constructor.
     */
    private WorkEnvironment mWorkEnvironment;
    /**
     * One OkHttp client is built per instance and reused for every SNS request, so those calls
     * share its connection pool and settings.
     */
    private OkHttpClient mHttpClientForSns;

    public MySnsClient(WorkEnvironment workEnvironment) {
        mHttpClientForSns = new OkHttpClient();
        mWorkEnvironment = workEnvironment;
    }

    protected Context getContext(){
        return mWorkEnvironment.getContext();
    }

    @Override
    protected int getServiceProvider() {
        // Maps the push provider type to the integer the base class sends: the two named types
        // give 1 and 2, and any other type gives 0.
        ServiceProviderType serviceProviderType = PushUtil.getServiceProviderType();
        switch (serviceProviderType) {
            case XIAOMI:
                return 1;
            case GETUI:
                return 2;
            default:
                return 0;
        }
    }

    private OkHttpClient getHttpClientForSns(){
        return mHttpClientForSns;
    }

    @Override
    protected String getRegistrationId() {
        return getToken();
    }

    private String getToken() {
        PushNotificationManager pushNotificationManager = StatusManager.getPushNotificationManagerInstance();
        return pushNotificationManager.getToken();
    }

    @Override
    protected String getAppVersion() {
        return StatusManager.getInstance().getPackageVersion();
    }

    @Override
    protected int getApiPersonalNotificationMobileMaxVersion() {
        Api api = mWorkEnvironment.getApiManager().retrieve("SYNO.Personal.Notification.Mobile");
        // When that API is not in the work environment's API list, version 1 is reported instead
        // of a max version.
        if (api == null) {
            return 1;
        } else {
            return api.getMaxVersion();
        }
    }

    private ConnectionManager getConnectionManager() {
        return mWorkEnvironment.getConnectionManager();
    }


    /**
     * Both must hold: stored login data with a cookie, and no login exception recorded on the
     * connection manager.
     */
    private boolean canDoWebApiRequest() {
        return HistoryUtils.isLoginDataWithCookie(mWorkEnvironment)
                && !getConnectionManager().isWithLoginException();
    }

    @Override
    public <ResultVo extends BasicResponseVo> ResultVo doWebApiRequest(ApiRequestCall<ResultVo> apiRequestCall) throws NoApiException, IOException {
        if (canDoWebApiRequest()) {

            // The URL is settled before the request runs, so the call goes to the address the
            // connection manager currently resolves.
            getConnectionManager().makeSureURL(mWorkEnvironment);
            return mWorkEnvironment.doRequest(apiRequestCall, new DummyProgressObserver());

        } else {
            // No network call is made here; the caller gets an instance of the expected response
            // type parsed from a fixed JSON object with success set to false.
            Class<ResultVo> clz = apiRequestCall.getReturnType();
            return new Gson().fromJson(new StringReader("{\"success\":false}"), clz);
        }
    }

    @Override
    public <RequestParamsType extends SnsRequest, ResponseType extends SnsResponseVo>
            ResponseType doSnsRequest(String baseUrl, SnsRequestCall<RequestParamsType, ResponseType> snsRequestCall) {
        // The interpreter builds the request body from the call object; the URL is the given base
        // URL as it is, with no path added.
        SnsRequestInterpreter interpreter = new SnsRequestInterpreter();
        final String action = snsRequestCall.getRequest().getAction();
        final String reqUrl = baseUrl;
        Class<ResponseType> clz = snsRequestCall.getReturnType();
        RequestBody body =  interpreter.generateRequestBody(snsRequestCall);

        OkHttpClient client = getHttpClientForSns();
        Request request = new Request.Builder()
                .url(reqUrl)
                .post(body)
                .build();

        String serviceResult;
        try {
            Call call = client.newCall(request);
            // execute() is synchronous and blocks the calling thread until the whole response body
            // is read, so this must not run on Android's main thread.
            serviceResult = call.execute().body().string();
            return new Gson().fromJson(new StringReader(serviceResult), clz);
        } catch (IOException e) {
            // A certificate failure arrives as an IOException whose cause is a
            // CertificateException; it gets its own log message, but both kinds are then handled
            // the same way.
            if (e.getCause() instanceof CertificateException) {
                LogUtil.e(LOG_TAG, "doSnsRequest: CertificateException", e);
            } else {
                LogUtil.e(LOG_TAG, "doSnsRequest: IOException", e);
            }

            // Records the failure, with the SNS action name and URL, through the app's Firebase
            // event helper before returning a failure response.
            FirebaseEventUtil.logSnsRequestFail(e, action, reqUrl, getContext());
            return new Gson().fromJson(new StringReader("{\"success\":false}"), clz);
        } catch (JsonSyntaxException jsonSyntaxException) {
            // A response body that is not valid JSON for the target type is reported the same way
            // and also becomes a success-false response.
            LogUtil.e(LOG_TAG, "doSnsRequest: JsonSyntaxException", jsonSyntaxException);
            FirebaseEventUtil.logSnsRequestFail(jsonSyntaxException, action, reqUrl, getContext());
            return new Gson().fromJson(new StringReader("{\"success\":false}"), clz);
        }
    }
}
