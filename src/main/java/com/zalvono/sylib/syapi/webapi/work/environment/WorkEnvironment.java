package com.zalvono.sylib.syapi.webapi.work.environment;

import android.content.Context;

import com.zalvono.sylib.syapi.net.ProgressObserver;
import com.zalvono.sylib.syapi.webapi.data.ConnectData;
import com.zalvono.sylibx.login.model.LoginData;
import com.zalvono.sylib.syapi.webapi.data.LoginResponseData;
import com.zalvono.sylib.syapi.webapi.net.ApiManager;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.net.ConnectionManager;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NoApiException;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;
import com.zalvono.sylib.syhttp3.SyHttpClient;

import java.io.File;
import java.io.IOException;

/**
 * Everything a work needs about the server it talks to: the connection, the API table, the login,
 * and the works that log in, out and fetch the API table.
 */
public abstract class WorkEnvironment {

    public abstract Context getContext();

    public abstract ConnectionManager getConnectionManager();

    public abstract ApiManager getApiManager();

    public abstract SyHttpClient getHttpClient();

    /**
     * The server address as the user typed it.
     */
    public abstract String getAddress();

    public abstract String getAccount();

    public abstract String getPassword();

    public abstract boolean useHttps();

    /**
     * The base URL of the server, once known.
     */
    public abstract String getUrl();

    /**
     * The token this device was trusted with at the last login, if any.
     */
    public abstract String getDeviceToken();

    public abstract boolean isLogin();

    public abstract void setConnection(ConnectData connectData);

    /**
     * The connection, with what the server is known to support.
     */
    public abstract ConnectData getConnectionConfig();

    public abstract void updateLoginData(LoginData loginData);

    public abstract void updateLoginResponseData(LoginResponseData loginResponseData);

    public abstract void updatePassword(String password);

    /**
     * Login data to log in again with the stored account and password.
     */
    public abstract LoginData generateReLoginData();

    public abstract <ResponseType extends BasicResponseVo> ResponseType doRequest(
            ApiRequestCall<ResponseType> apiRequestCall, ProgressObserver progressObserver) throws NoApiException, IOException;

    /**
     * The GET URL of a call, for viewers that load it themselves.
     */
    public abstract String computeUrl(ApiRequestCall<?> apiRequestCall);

    public abstract String computeUrl(ApiRequestCall<?> apiRequestCall, String fileName);

    /**
     * The URL of a call for a link that others open (an invite mail): the call's parameters go in
     * the query only when withParams, the session id only when withSid.
     */
    public abstract String computeUrl(ApiRequestCall<?> apiRequestCall, boolean withParams, boolean withSid);

    public abstract AbstractWork<?> generateLoginWork(LoginData loginData);

    public abstract AbstractWork<?> generateFetchWebApiWork();

    public abstract AbstractWork<?> generateLogoutWork();

    public abstract File getFilesDir();

    public abstract File getCacheDir();
}
