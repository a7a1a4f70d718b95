/*
 * Constants for the authentication web API: its name, the version numbers a request may name, the
 * method and session values, and the request parameter keys.
 */
package com.zalvono.sylib.switchaccount.login.network;

public class ApiAuth {
    public static final String API = "SYNO.API.Auth";

    /**
     * QueryCallable also sends this value as the version of its API info query.
     */
    public static final int WEBAPI_AUTH_VERSION = 1;
    public static final int WEBAPI_AUTH_VERSION_PORTAL = 4;
    public static final int WEBAPI_AUTH_VERSION_OTP_ENFORCED = 5;
    public static final int WEBAPI_AUTH_VERSION_6_TRUST_DEVICE = 6;

    public static final String SESSION = "session";
    public static final String ACCOUNT = "account";
    public static final String PASSWORD = "passwd";
    public static final String LOGIN = "login";
    public static final String LOGOUT = "logout";

    public static final String OTP_CODE = "otp_code";
    public static final String CLIENT_TIME = "client_time";
    public static final String DEVICE_ID = "device_id";
    public static final String DEVICE_NAME = "device_name";
    public static final String ENABLE_DEVICE_TOKEN = "enable_device_token";
}
