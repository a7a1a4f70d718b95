/*
 * Holds one server connection: a ConnectionData record loaded from or saved to a
 * ConnectionDataStore, an OkHttp client with its own cookie manager, a ConnectionManager and an
 * ApiManager. Login flows update the record through updateLoginData and updateLoginResponseData,
 * and both save it. The session id lives in the record as sid and in the cookie store as the "id"
 * cookie. restoreSessionCookie copies record to cookie and keepSessionCookie copies cookie to
 * record. Requests and computed URLs go through the ConnectionManager, which receives the saved
 * sid. The generate methods build login, API-fetch and logout works bound to this environment.
 */
package com.zalvono.sylib.syapi.webapi.work.environment;

import android.content.Context;
import android.util.Log;

import com.zalvono.sylib.syapi.net.ProgressObserver;
import com.zalvono.sylib.syapi.webapi.data.ConnectData;
import com.zalvono.sylibx.login.model.LoginData;
import com.zalvono.sylib.syapi.webapi.data.LoginResponseData;
import com.zalvono.sylib.syapi.webapi.net.Api;
import com.zalvono.sylib.syapi.webapi.net.ApiManager;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.net.ConnectionDataStore;
import com.zalvono.sylib.syapi.webapi.net.ConnectionManager;
import com.zalvono.sylib.syapi.webapi.net.exceptions.ConnectionDataNotFoundException;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NoApiException;
import com.zalvono.sylib.syapi.webapi.request.ApiAuth;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;
import com.zalvono.sylib.syapi.webapi.work.LogoutWork;
import com.zalvono.sylib.syapi.webapi.work.SecureLoginWork;
import com.zalvono.sylib.syapi.webapi.work.WebApiFetchWork;
import com.zalvono.sylib.sycertificatemanager.interceptor.SynoCertificateInterceptor;
import com.zalvono.sylib.syhttp3.SyHttpClient;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * The work environment of a real server connection. Its state (server, account, session) is kept
 * in a ConnectionDataStore, so that an environment made from the same store after a restart is
 * still logged in.
 */
public class RealWorkEnvironment extends WorkEnvironment {
    private static final String LOG_TAG = RealWorkEnvironment.class.getSimpleName();
    /**
     * Used for both connect and read timeouts; a request that stalls longer fails with an
     * IOException from OkHttp.
     */
    private static final long TIMEOUT_SECONDS = 30;
    private static final String COOKIE_SESSION_ID = "id";
    /**
     * Lowest SYNO.API.Auth version taken as supporting trust-device: a max version of 6 or more
     * turns it on, while 5 or a missing entry leaves it off.
     */
    private static final int VERSION_AUTH_TRUST_DEVICE = 6;

    private final Context mContext;
    private final ConnectionDataStore mConnectionDataStore;
    /**
     * The mutable record behind most getters; changes reach disk only through save, which
     * setConnection for one does not call.
     */
    private final ConnectionDataStore.ConnectionData mData;
    private final SyHttpClient mHttpClient;
    private final ConnectionManager mConnectionManager;
    /**
     * Starts without the server's table; WebApiFetchWork fills it through setKnownApiVos.
     */
    private final ApiManager mApiManager = new ApiManager();

    public RealWorkEnvironment(Context context) {
        // A new empty record in a new store; nothing is written until a method that calls save
        // runs.
        this(context, new ConnectionDataStore(context), new ConnectionDataStore.ConnectionData());
    }

    /**
     * The environment saved in the store.
     *
     * @throws ConnectionDataNotFoundException when the store holds no readable connection
     */
    public RealWorkEnvironment(Context context, ConnectionDataStore connectionDataStore) {
        // requireData runs before the private constructor, so a store with no readable record
        // throws before any client is built.
        this(context, connectionDataStore, requireData(connectionDataStore));
    }

    private RealWorkEnvironment(Context context, ConnectionDataStore connectionDataStore, ConnectionDataStore.ConnectionData data) {
        mContext = context;
        mConnectionDataStore = connectionDataStore;
        mData = data;

        // A null store makes CookieManager use an in-memory store of its own, so cookies last only
        // as long as this environment; the session outlives a restart through the sid in the
        // record instead.
        CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
        mHttpClient = new SyHttpClient(client, cookieManager);
        // The server's certificate is decided on as at the login: legal for its host, or trusted
        // by the user (Manage certificates).
        mHttpClient.setVerifyCertificate(false);
        // The interceptor gets the address saved at construction; a later setConnection does not
        // change the address it was given.
        mHttpClient.addInterceptor(new SynoCertificateInterceptor(mHttpClient, context, data.userInputAddress));

        ConnectData connectData = null;
        // Without a saved address the ConnectionManager starts with null connect data;
        // getConnectionConfig or setConnection supply it later.
        if (data.userInputAddress != null) {
            connectData = new ConnectData(data.userInputAddress, data.isHttps);
            connectData.setUrl(parseUrl(data.url));
        }
        mConnectionManager = new ConnectionManager(mHttpClient, connectData);
        // Must come after mConnectionManager is built, since it reads the URL from it.
        restoreSessionCookie();
        // A relogin through the login library hands the new session on in this environment's
        // cookies; once the login is usable again, that session is the one kept.
        mConnectionManager.getObservableLoginStatusChanged()
                .filter(isUsable -> isUsable)
                .subscribe(isUsable -> keepSessionCookie());
    }

    private static ConnectionDataStore.ConnectionData requireData(ConnectionDataStore connectionDataStore) {
        ConnectionDataStore.ConnectionData data = connectionDataStore.load();
        // load returning null is the only case turned into ConnectionDataNotFoundException here.
        if (data == null) {
            throw new ConnectionDataNotFoundException("Unreadable connection data in " + connectionDataStore.getObjectFileName());
        }
        return data;
    }

    private static URL parseUrl(String url) {
        // HttpUrl.parse returns null for a malformed string, so a broken saved URL gives a null
        // URL rather than an exception.
        HttpUrl httpUrl = url != null ? HttpUrl.parse(url) : null;
        return httpUrl != null ? httpUrl.url() : null;
    }

    /**
     * Puts the saved session cookie back for the saved server, set as the server sets it, so that
     * a session cookie handed on later replaces it instead of standing beside it.
     */
    private void restoreSessionCookie() {
        URL url = mConnectionManager.getURL();
        // Nothing to restore without a sid, and no URI to bind the cookie to without a URL.
        if (mData.sid == null || url == null) {
            return;
        }
        try {
            // Called from the constructor and from updateLoginResponseData; each time the saved
            // sid replaces the current id cookie for path "/". For example, sid abc gives "id=abc;
            // path=/".
            mHttpClient.getCookieHandler().put(url.toURI(), Collections.singletonMap("Set-Cookie",
                    Collections.singletonList(COOKIE_SESSION_ID + "=" + mData.sid + "; path=/")));
        } catch (URISyntaxException | IOException e) {
            Log.e(LOG_TAG, "restoreSessionCookie: ", e);
        }
    }

    /**
     * Keeps the session cookie of the server as this environment's session.
     */
    private void keepSessionCookie() {
        URL url = mConnectionManager.getURL();
        if (url == null) {
            return;
        }
        try {
            // The cast relies on getCookieHandler returning the CookieManager handed to
            // SyHttpClient in the constructor.
            for (HttpCookie cookie : ((CookieManager) mHttpClient.getCookieHandler()).getCookieStore().get(url.toURI())) {
                // Only a changed value is saved, so repeated "usable" events carrying the same
                // cookie write nothing. For example, a saved sid abc and a cookie id=xyz set the
                // sid to xyz and save, while a cookie id=abc does nothing.
                if (COOKIE_SESSION_ID.equals(cookie.getName()) && !cookie.getValue().equals(mData.sid)) {
                    mData.sid = cookie.getValue();
                    save();
                }
            }
        } catch (URISyntaxException e) {
            Log.e(LOG_TAG, "keepSessionCookie: ", e);
        }
    }

    private void save() {
        // Every save also records the URL the ConnectionManager currently holds, null when it has
        // none.
        URL url = mConnectionManager.getURL();
        mData.url = url != null ? url.toString() : null;
        mConnectionDataStore.save(mData);
    }

    public ConnectionDataStore getConnectionDataStore() {
        return mConnectionDataStore;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public ConnectionManager getConnectionManager() {
        return mConnectionManager;
    }

    @Override
    public ApiManager getApiManager() {
        return mApiManager;
    }

    @Override
    public SyHttpClient getHttpClient() {
        return mHttpClient;
    }

    @Override
    public String getAddress() {
        return mData.userInputAddress;
    }

    @Override
    public String getAccount() {
        return mData.account;
    }

    @Override
    public String getPassword() {
        return mData.password;
    }

    @Override
    public boolean useHttps() {
        return mData.isHttps;
    }

    @Override
    public String getUrl() {
        URL url = mConnectionManager.getURL();
        return url != null ? url.toString() : null;
    }

    @Override
    public String getDeviceToken() {
        return mData.did;
    }

    @Override
    public boolean isLogin() {
        return mData.isLoginSuccess;
    }

    public boolean isLoginSuccess() {
        // Reads the same flag as isLogin.
        return mData.isLoginSuccess;
    }

    public void setLoginSuccess(boolean isLoginSuccess) {
        mData.isLoginSuccess = isLoginSuccess;
        // Persisted at once, unlike setConnection.
        save();
    }

    @Override
    public void setConnection(ConnectData connectData) {
        // Updates the record and the manager without saving; the next method that calls save
        // writes the change.
        mData.userInputAddress = connectData.getUserInputAddress();
        mData.isHttps = connectData.isHttps();
        mConnectionManager.setConnectData(connectData);
    }

    @Override
    public ConnectData getConnectionConfig() {
        ConnectData connectData = mConnectionManager.getConnectData();
        // When the manager has no connect data yet, one is built from the record and kept in the
        // manager for later calls.
        if (connectData == null) {
            connectData = new ConnectData(mData.userInputAddress, mData.isHttps);
            mConnectionManager.setConnectData(connectData);
        }
        Api authApi = mApiManager.retrieve(ApiAuth.API_NAME);
        // Recomputed on every call from the current API table, so it changes once WebApiFetchWork
        // has filled the ApiManager.
        connectData.setSupportTrustDevice(authApi != null && authApi.getMaxVersion() >= VERSION_AUTH_TRUST_DEVICE);
        return connectData;
    }

    @Override
    public void updateLoginData(LoginData loginData) {
        mData.account = loginData.getAccount();
        mData.password = loginData.getPassword();
        String address = loginData.getUserInputAddress();
        ConnectData connectData = mConnectionManager.getConnectData();
        // Builds new connect data when there is none yet, when a non-null address differs, or when
        // the HTTPS flag differs; a null address alone keeps the current data. For example, a
        // saved address with HTTPS and login data for the same address without HTTPS give new
        // ConnectData(address, false).
        if (connectData == null || address != null && !address.equals(connectData.getUserInputAddress())
                || connectData.isHttps() != loginData.isHttps()) {
            connectData = new ConnectData(address, loginData.isHttps());
            setConnection(connectData);
        }
        // A base URL in the login data is set on whichever connect data now stands, replacing its
        // URL.
        if (loginData.getBaseUrl() != null) {
            connectData.setUrl(loginData.getBaseUrl().url());
        }
        save();
    }

    @Override
    public void updateLoginResponseData(LoginResponseData loginResponseData) {
        // The sid is replaced even when the response carries none, while the device token is kept
        // when the response has none.
        mData.sid = loginResponseData.getSid();
        if (loginResponseData.getDid() != null) {
            mData.did = loginResponseData.getDid();
        }
        // Puts the new sid into the cookie store right away, replacing the id cookie of the old
        // session.
        restoreSessionCookie();
        mConnectionManager.clearLoginException();
        save();
    }

    @Override
    public void updatePassword(String password) {
        mData.password = password;
        save();
    }

    @Override
    public LoginData generateReLoginData() {
        String url = getUrl();
        // Rebuilds login data from the record and the current URL, parsed back into an HttpUrl, or
        // null when there is none or it is malformed.
        return new LoginData(mData.userInputAddress, mData.account, mData.isHttps, false,
                mData.password, url != null ? HttpUrl.parse(url) : null, null, null);
    }

    /**
     * Forgets the account and the session of this connection, also on disk.
     */
    public void clearAllConnectionInfo() {
        // Clears the account and session fields in memory, every cookie, then the file on disk.
        // The address, HTTPS flag and URL stay in memory, so getAddress and getUrl still answer
        // afterwards.
        mData.account = null;
        mData.password = null;
        mData.sid = null;
        mData.did = null;
        mData.isLoginSuccess = false;
        ((CookieManager) mHttpClient.getCookieHandler()).getCookieStore().removeAll();
        mConnectionDataStore.clearConnectionFile();
    }

    @Override
    public <ResponseType extends BasicResponseVo> ResponseType doRequest(
            ApiRequestCall<ResponseType> apiRequestCall, ProgressObserver progressObserver) throws NoApiException, IOException {
        return mConnectionManager.doRequest(this, apiRequestCall, progressObserver, null);
    }

    @Override
    public String computeUrl(ApiRequestCall<?> apiRequestCall) {
        return computeUrl(apiRequestCall, null);
    }

    @Override
    public String computeUrl(ApiRequestCall<?> apiRequestCall, String fileName) {
        // This form always adds the saved sid; the overload below can leave out the sid or the
        // parameters.
        return mConnectionManager.computeUrl(this, apiRequestCall, fileName, mData.sid);
    }

    @Override
    public String computeUrl(ApiRequestCall<?> apiRequestCall, boolean withParams, boolean withSid) {
        return mConnectionManager.computeUrl(this, apiRequestCall, null, withSid ? mData.sid : null, withParams);
    }

    @Override
    public AbstractWork<?> generateLoginWork(LoginData loginData) {
        // The package name serves as the session name, the same one generateLogoutWork logs out.
        return new SecureLoginWork<Void>(this, mContext.getPackageName(), loginData);
    }

    @Override
    public AbstractWork<?> generateFetchWebApiWork() {
        return new WebApiFetchWork<Void>(this);
    }

    @Override
    public AbstractWork<?> generateLogoutWork() {
        return new LogoutWork<Void>(this, mContext.getPackageName());
    }

    @Override
    public File getFilesDir() {
        return mContext.getFilesDir();
    }

    @Override
    public File getCacheDir() {
        return mContext.getCacheDir();
    }
}
