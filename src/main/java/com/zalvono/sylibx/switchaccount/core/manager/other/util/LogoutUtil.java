package com.zalvono.sylibx.switchaccount.core.manager.other.util;

import android.content.Context;
import android.os.AsyncTask;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.zalvono.sylib.switchaccount.login.data.AsyncTaskResult;
import com.zalvono.sylibx.switchaccount.core.history.model.ConnectionInfoProvider;
import com.zalvono.sylibx.switchaccount.core.manager.other.model.CookieData;
import com.zalvono.sylibx.switchaccount.core.manager.RecoverConnectionManager;
import com.zalvono.sylib.switchaccount.login.network.EncryptedSharedPrefsCookiePersistor;
import com.zalvono.sylib.syhttp3.SyHttpClient;

import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class LogoutUtil {
    /**
     * Logs out the connection of a record that is being deleted; the record itself is not needed
     * once its cookie data is known.
     */
    public static void doLogout(ConnectionInfoProvider record, CookieData cookieData, Context context) {
        doLogout(cookieData, context, null);
    }

    public static void doLogout(CookieData cookieData, Context context, final RecoverConnectionManager.LogoutCallBack logoutCallBack) {
        PersistentCookieJar cookieJar =
                new PersistentCookieJar(new SetCookieCache(), new EncryptedSharedPrefsCookiePersistor(context));
        // when there is cookieData, use it to log out.
        if (cookieData != null && !cookieData.isCookiesInValid() && cookieData.getRealUrl() != null) {
            //Set cookie data to cookieJar for logout usage
            cookieJar.saveFromResponse(cookieData.getRealUrl(), cookieData.getCookies());
            doLogout(cookieJar, cookieData.getRealUrl(), context, logoutCallBack);
        } else { //when there is no cookieData , just clear current cookieJar
            onHandleLogoutFinish(cookieJar, logoutCallBack);
        }
    }

    public static void doLogout(final CookieJar cookieJar, final HttpUrl baseUrl, final Context context, final RecoverConnectionManager.LogoutCallBack logoutCallBack) {
        new AsyncTask<Void, Void, AsyncTaskResult<Boolean>>() {
            @Override
            protected AsyncTaskResult<Boolean> doInBackground(Void... params) {
                try {
                    SyHttpClient syHttpClient = getSyHttpClient(cookieJar);
                    doLogoutReq(syHttpClient, baseUrl, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return new AsyncTaskResult<>(true);
            }

            @Override
            protected void onPostExecute(AsyncTaskResult<Boolean> response) {
                onHandleLogoutFinish(cookieJar, logoutCallBack);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private static void onHandleLogoutFinish(CookieJar cookieJar, RecoverConnectionManager.LogoutCallBack logoutCallBack) {
        // If the cookieJar supports clear operations, clear all cookies in this jar
        if (cookieJar instanceof ClearableCookieJar) {
            ((ClearableCookieJar) cookieJar).clear();
        }

        //notify logout finish after logout and clear data done
        if (logoutCallBack != null) {
            logoutCallBack.onLogoutFinish();
        }
    }

    /**
     * Logs out this app's session (SYNO.API.Auth logout, version 1, through auth.cgi as
     * AuthWebApi does without an API list); the jar's cookies name the session.
     */
    private static void doLogoutReq(SyHttpClient syHttpClient, HttpUrl baseUrl, Context context) throws java.io.IOException {
        FormBody body = new FormBody.Builder()
                .add("api", "SYNO.API.Auth")
                .add("method", "logout")
                .add("version", "1")
                .add("session", PackageUtil.getAuthSessionName(context))
                .build();
        Request request = new Request.Builder().url(baseUrl.resolve("webapi/auth.cgi")).post(body).build();
        syHttpClient.getClient().newCall(request).execute().close();
    }

    private static SyHttpClient getSyHttpClient(CookieJar cookieJar) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .cookieJar(cookieJar)
                .build();


        SyHttpClient syHttpClient = new SyHttpClient(client);
        syHttpClient.setVerifyCertificateFingerprint(true);
        syHttpClient.setVerifyCertificate(false);
        return syHttpClient;
    }
}
