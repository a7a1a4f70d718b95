/*
 * Drives a web API login against a server. queryAll races API-info queries over several candidate
 * URLs to pick a base URL. An instance then fetches encryption parameters with doEncryptionReq and
 * passes the resulting CgiEncryption to doAuthReq; it can also check the session with
 * doCheckLinkReq, and the static doLogoutReq ends it. Each request is a form POST to the base URL
 * + /webapi/ + the path listed for the API in the static mLoginAPIs map, with api, method and
 * version fields appended. getAPIPath rejects versions outside the range the API advertises.
 * Because the map is static, each constructor call replaces its contents, and doLogoutReq uses
 * whatever the latest instance loaded.
 */
package com.zalvono.sylib.switchaccount.login.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.zalvono.sylib.switchaccount.login.data.LoginData;
import com.zalvono.sylib.switchaccount.login.network.QueryCallable;
import com.zalvono.sylibx.switchaccount.core.history.LoginCommon;
import com.zalvono.sylibx.switchaccount.core.manager.other.util.PackageUtil;
import com.zalvono.sylib.switchaccount.login.util.VoUtil;
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiLoginException;
import com.zalvono.sylib.syapi.webapi.vos.ApiVo;
import com.zalvono.sylib.syapi.webapi.vos.response.ApiResponseVo;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.vos.response.EncryptionGetInfoResponseVo;
import com.zalvono.sylib.syapi.webapi.vos.response.LoginResponseVo;
import com.zalvono.sylib.sycertificatemanager.exceptions.CertificateHostNotMatchException;
import com.zalvono.sylib.sycertificatemanager.exceptions.CertificateUntrustedException;
import com.zalvono.sylib.sycertificatemanager.interceptor.SynoCertificateInterceptor;
import com.zalvono.sylib.syhttp3.SyHttpClient;
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair;
import com.zalvono.sylib.syhttp3.util.CgiEncryption;
import com.zalvono.sylib.util.IOUtils;
import com.zalvono.sylib.trustdevice.TrustDeviceManager;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LoginConnectManager {

    private static final String TAG = LoginConnectManager.class.getSimpleName();

    private static final String WEBAPI = "/webapi/";
    private static final String METHOD = "method";
    private static final String VERSION = "version";
    private static final String API = "api";

    private SyHttpClient mSyHttpClient;
    private LoginData mLoginData;
    private static Map<String, ApiVo> mLoginAPIs = new HashMap<>();

    public LoginConnectManager(SyHttpClient syHttpClient, LoginData data, Map<String, ApiVo> loginAPIs, Context context) {
        mSyHttpClient = syHttpClient;
        mLoginData = data;
        // Clearing before putAll drops entries the new server doesn't list, so no API from an
        // earlier instance stays in the shared map.
        mLoginAPIs.clear();
        mLoginAPIs.putAll(loginAPIs);

        // Rebinds the client's certificate checking to this login's typed address before any
        // request goes out.
        addSynoCertificateInterceptor(mSyHttpClient, context, data.getUserInputAddress());
    }

    /**
     * Returns the base URL and API-info reply of the best candidate. A reply from a URL on a
     * non-default port wins at once. A reply on a default HTTP or HTTPS port is kept as a
     * fallback, and a later one replaces an earlier one. With no reply at all, the recorded login
     * error is thrown, then the IO error, or null is returned if neither exists.
     */
    public static Pair<HttpUrl, ApiResponseVo> queryAll(String userInputAddress,
                                                        List<URL> urls,
                                                        SyHttpClient syHttpClient,
                                                        Context context) throws IOException {
        Pair<HttpUrl, ApiResponseVo> result = null;
        // One thread per URL so all queries run at once; an empty list makes newFixedThreadPool
        // throw IllegalArgumentException.
        ExecutorService pool = Executors.newFixedThreadPool(urls.size());
        CompletionService<Pair<URL, ApiResponseVo>> ecs;
        IOException ioException = null;
        WebApiLoginException loginException = null;

        ecs = new ExecutorCompletionService<>(pool);

        addSynoCertificateInterceptor(syHttpClient, context, userInputAddress);

        try {
            for (URL url : urls) {
                ecs.submit(new QueryCallable(url, syHttpClient));
            }

            // Runs once per submitted task, taking completions in the order they finish, not in
            // list order.
            for (int i = 0; i < urls.size(); i++) {
                try {
                    Future<Pair<URL, ApiResponseVo>> f;
                    // The first completion is awaited without a limit; each later one gets 10
                    // seconds, and a timed-out poll returns null and skips that round. Example:
                    // with three URLs where only the first answers, the loop waits twice for 10
                    // seconds and then ends.
                    if (i == 0) {
                        f = ecs.take();
                    } else {
                        f = ecs.poll(10, TimeUnit.SECONDS);
                    }
                    if (f != null) {
                        Pair<URL, ApiResponseVo> pair = f.get();
                        URL url = pair.first;
                        ApiResponseVo apiInfo = pair.second;

                        // A failed validation is logged and remembered, yet the pair below still
                        // becomes a candidate, so the recorded error is thrown only when no URL
                        // produced a pair.
                        try {
                            VoUtil.validate("SYNO.API.Info", apiInfo);
                        } catch (WebApiLoginException e) {
                            Log.e(TAG, "queryAll() failed: ", e);
                            loginException = e;
                        }

                        HttpUrl baseUrl = HttpUrl.get(url);
                        // Example: a default-port reply followed by a custom-port reply returns
                        // the custom-port one; if only default-port replies arrive, the last of
                        // them is returned after the loop.
                        if (url.getPort() == LoginCommon.DSM_DEFAULT_HTTP_PORT || url.getPort() == LoginCommon.DSM_DEFAULT_HTTPS_PORT) {
                            result = new Pair<>(baseUrl, apiInfo);
                        } else {
                            return new Pair<>(baseUrl, apiInfo);
                        }
                    }
                } catch (InterruptedException | ExecutionException e) {
                    // An ExecutionException carries the query's own failure as its cause; an
                    // InterruptedException has no cause unless one was set, and is then ignored.
                    Throwable cause = e.getCause();
                    if (cause instanceof WebApiLoginException) {
                        loginException = (WebApiLoginException) cause;
                    }

                    if (cause instanceof IOException) {
                        // Certificate errors overwrite any stored IOException, while other
                        // IOExceptions are kept only if nothing is stored yet, so a certificate
                        // problem is reported even when another URL failed differently first.
                        if (cause instanceof CertificateUntrustedException ||
                                cause instanceof CertificateHostNotMatchException) {
                            ioException = (IOException) cause;
                        } else if (ioException == null) {
                            ioException = (IOException) cause;
                        }
                    }
                }
            }
        } finally {
            // Runs on every exit, including the early return, and interrupts the queries still in
            // flight.
            pool.shutdownNow();
        }

        // Precedence: any usable reply, then a login error, then an IO error, else null.
        if (result != null) {
            return result;
        } else if (loginException != null) {
            throw loginException;
        } else if (ioException != null) {
            throw ioException;
        }

        return null;
    }

    /**
     * Logs in with the stored account and password encrypted by enc and returns the session data.
     * deviceName is sent only when a device id is stored for this host and account. Requires
     * mLoginAPIs to hold SYNO.API.Auth, and requires a base URL in the login data when
     * trust-device support is on.
     */
    public LoginResponseVo.SidVo doAuthReq(CgiEncryption enc, String session, String deviceName, Context context) throws IOException {
        FormBody.Builder formBodyBuilder;
        Reader reader = null;

        TrustDeviceManager trustDeviceHelper = TrustDeviceManager.getInstance(context);

        // Encrypt the account/password pair for use in the login request
        List<BasicKeyValuePair> innerParams = new ArrayList<>();
        innerParams.add(new BasicKeyValuePair("account", mLoginData.getAccount()));
        innerParams.add(new BasicKeyValuePair("passwd", mLoginData.getPassword()));
        // The first entry of the encrypted list carries the payload, which is sent under the field
        // name that enc.getCipherText() returns.
        innerParams = enc.encryptFromParamList(innerParams);

        int version;
        formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add(enc.getCipherText(), innerParams.get(0).second);
        formBodyBuilder.add("session", session);
        formBodyBuilder.add("client_time", String.valueOf(System.currentTimeMillis() / 1000));

        // Clamps the server's highest Auth version to one this client uses: 6 or more gives 6, 5
        // gives 5, 4 stays 4, and below 4 gives 1. Example: max 7 gives 6, max 3 gives 1.
        version = mLoginAPIs.get("SYNO.API.Auth").getMaxVersion();
        if (version >= 6) {
            version = 6;
        } else if (version >= 5) {
            version = 5;
        } else if (version < 4) {
            version = 1;
        }

        // A trust-device token is requested only together with an OTP code, and only when the Auth
        // API reaches version 6.
        if (!TextUtils.isEmpty(mLoginData.getOtpCode())) {
            formBodyBuilder.add("otp_code", mLoginData.getOtpCode());

            if (canSupportTrustDevice() && mLoginData.isTrustDevice()) {
                formBodyBuilder.add("enable_device_token", "yes");
            }
        }

        if (canSupportTrustDevice()) {
            // A device id saved by an earlier successful login (see the did handling below) is
            // sent back along with this device's name.
            String deviceId = trustDeviceHelper.getDeviceId(mLoginData.getBaseUrl().host(), mLoginData.getAccount());
            if (!TextUtils.isEmpty(deviceId)) {
                formBodyBuilder.add("device_id", deviceId);
                formBodyBuilder.add("device_name", deviceName);
            }
        }

        // Response
        LoginResponseVo loginResponseVo;
        // A non-2xx HTTP status throws WebApiLoginException here, before any body is read.
        Response response = doWebApiQuery("SYNO.API.Auth", "login", version, formBodyBuilder);

        try {
            reader = response.body().charStream();
            loginResponseVo = new Gson().fromJson(reader, LoginResponseVo.class);
            VoUtil.validate("SYNO.API.Auth", loginResponseVo);

            // A returned did is stored per host and account, so later logins can send it as
            // device_id.
            String did = loginResponseVo.getData().getDid();
            if (did != null) {
                trustDeviceHelper.addDeviceId(mLoginData.getBaseUrl().host(), mLoginData.getAccount(), did);
            }
        } finally {
            // Closing the reader also closes the response body stream.
            IOUtils.closeSilently(reader);
        }

        return loginResponseVo.getData();
    }

    /*
     * This will create a CgiEncryption object with the data from SYNO.API.Encryption
     */
    public CgiEncryption doEncryptionReq() throws IOException {
        Reader reader = null;
        Response response = doWebApiQuery("SYNO.API.Encryption", "getinfo", 1, null);
        CgiEncryption enc;

        try {
            reader = response.body().charStream();
            EncryptionGetInfoResponseVo ecVo = new Gson().fromJson(reader, EncryptionGetInfoResponseVo.class);
            VoUtil.validate("SYNO.API.Encryption", ecVo);

            enc = new CgiEncryption();

            EncryptionGetInfoResponseVo.CipherDataVo data = ecVo.getData();
            enc.setPublicKeyFromB64PKCS(data.getPublicKey());
            enc.setCipherText(data.getCipherKey());
            enc.setCipherToken(data.getCipherToken());
            // Time bias is the server clock minus the local clock, in seconds. Example: server
            // 1000, local 990 gives a bias of 10.
            int serverTime = data.getServerTime();
            int localTime = (int) (System.currentTimeMillis() / 1000L);
            enc.setTimeBias(serverTime - localTime);
        } finally {
            IOUtils.closeSilently(reader);
        }

        return enc;
    }

    /**
     * Returns the success flag of the timeout check. A parse or validation failure yields false,
     * but a non-2xx status still throws from doWebApiQuery, outside the try.
     */
    public boolean doCheckLinkReq() throws IOException {
        Reader reader = null;
        Response response = doWebApiQuery("SYNO.Core.Desktop.Timeout", "check", 1, null);
        try {
            reader = response.body().charStream();
            BasicResponseVo checkVo = new Gson().fromJson(reader, BasicResponseVo.class);
            VoUtil.validate("SYNO.Core.Desktop.Timeout", checkVo);
            return checkVo.isSuccess();
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            return false;
        } finally {
            IOUtils.closeSilently(reader);
        }
    }

    /**
     * Logs out the session named by the app's auth session name. Because the method is static, it
     * relies on mLoginAPIs as last filled by a constructor, and throws IOException if Auth isn't
     * listed. Version 6 is used when supported, else 1, and getAPIPath rejects 1 if it lies below
     * the API's minimum. Any failure while reading or validating the reply is logged and reported
     * as false.
     */
    public static boolean doLogoutReq(SyHttpClient syHttpClient, HttpUrl baseUrl, Context context) throws Exception {
        boolean isLogoutSuccess = false;
        Reader reader = null;


        if (baseUrl == null) {
            throw new IllegalArgumentException("baseUrl is null");
        }

        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        String sessionName = PackageUtil.getAuthSessionName(context);
        ApiVo authVo = mLoginAPIs.get("SYNO.API.Auth");
        if (authVo == null) {
            throw new IOException("ApiAuth.API not found");
        }
        int version = 1;
        if (authVo.getMaxVersion() >= 6) {
            version = 6;
        }

        URL logoutUrl = new URL(baseUrl.toString() + WEBAPI + getAPIPath("SYNO.API.Auth", version));
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session", sessionName);
        builder.add(API, "SYNO.API.Auth");
        builder.add(METHOD, "logout");
        builder.add(VERSION, Integer.toString(version));
        FormBody body = builder.build();

        // Response
        Response response = syHttpClient.newCall(new Request.Builder().url(logoutUrl).post(body).build()).execute();

        try {
            reader = response.body().charStream();
            BasicResponseVo basicResponseVo = new Gson().fromJson(reader, BasicResponseVo.class);
            VoUtil.validate("SYNO.API.Auth", basicResponseVo);
            isLogoutSuccess = basicResponseVo.isSuccess();
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        } finally {
            IOUtils.closeSilently(reader);
        }

        return isLogoutSuccess;
    }

    /**
     * True when the Auth API's highest version is 6 or more; gates both the device token request
     * and the device id.
     */
    public boolean canSupportTrustDevice() {
        ApiVo apiVo = mLoginAPIs.get("SYNO.API.Auth");
        return apiVo != null && apiVo.getMaxVersion() >= 6;
    }

    /**
     * Appends api, method and version to the given builder, or to a new one when it is null, so
     * reusing a caller's builder would repeat these fields.
     */
    private Response doWebApiQuery(String api, String method, int version, FormBody.Builder formBodyBuilder) throws IOException {
        if (formBodyBuilder == null) {
            formBodyBuilder = new FormBody.Builder();
        }

        formBodyBuilder.add(API, api);
        formBodyBuilder.add(METHOD, method);
        formBodyBuilder.add(VERSION, Integer.toString(version));
        FormBody body = formBodyBuilder.build();
        URL url = getConnectURL(api, version);
        return connect(url, body, api);
    }

    /**
     * Non-2xx responses are closed here and surface as WebApiLoginException carrying the HTTP
     * code. A successful response is returned open, and each caller closes it by closing its body
     * reader.
     */
    private Response connect(URL url, RequestBody body, String api) throws IOException {
        Request request = new Request.Builder().url(url).post(body).build();
        Response response;
        response = mSyHttpClient.newCall(request).execute();

        if (!response.isSuccessful()) {
            response.close();
            throw new WebApiLoginException(api, response.code(), "");
        }

        return response;
    }

    /**
     * Throws IllegalArgumentException when no base URL is set in the login data yet; getAPIPath
     * checks the API and version.
     */
    private URL getConnectURL(String api, int version) throws IOException {
        HttpUrl baseUrl = mLoginData.getBaseUrl();
        if (baseUrl == null) {
            throw new IllegalArgumentException("baseUrl == null");
        }

        return new URL(
                baseUrl.url().toString() + WEBAPI + getAPIPath(api, version));
    }

    /**
     * Looks up the path for api and checks version against the advertised range. Example: with min
     * 1 and max 6, version 6 passes and version 7 throws "Unsupported Api version: 7".
     */
    private static String getAPIPath(String api, int version) throws IOException {
        ApiVo actualApiVo = mLoginAPIs.get(api);
        if (actualApiVo == null) {
            throw new IOException("Unsupported Api: " + api);
        }

        if (version > actualApiVo.getMaxVersion() || version < actualApiVo.getMinVersion()) {
            throw new IOException("Unsupported Api version: " + version);
        }

        return actualApiVo.getPath();
    }

    /**
     * Replaces any certificate interceptor on the client with one bound to the given address. The
     * loop walks the interceptor list of a builder copy, so removing from the client during the
     * loop doesn't disturb the iteration.
     */
    private static void addSynoCertificateInterceptor(SyHttpClient syHttpClient, Context context, String userInputAddress) {
        OkHttpClient.Builder builder = syHttpClient.getClient().newBuilder();
        for (Interceptor interceptor : builder.interceptors()) {
            if (interceptor instanceof SynoCertificateInterceptor) {
                syHttpClient.removeInterceptor(interceptor);
            }
        }
        syHttpClient.addInterceptor(new SynoCertificateInterceptor(syHttpClient, context, userInputAddress));
    }
}
