/*
 * Builds the SYNO.API.Auth login and logout calls on top of ApiRequest: each setAs* method sets
 * the method name, a version computer and the parameters, then generates the call. Refused-login
 * codes are tied to messages through createErrorBuilder. The login carries the account and
 * password either encrypted with cipher data given earlier through putEncryptionCipher, or as
 * plain pairs.
 */
package com.zalvono.sylib.syapi.webapi.request;

import android.content.Context;
import android.text.TextUtils;

import com.zalvono.sylib.syapi.R;
import com.zalvono.sylib.syapi.webapi.net.exceptions.Common;

import com.zalvono.sylib.syapi.webapi.data.EncryptionCipherData;
import com.zalvono.sylibx.login.model.LoginData;
import com.zalvono.sylib.syapi.webapi.misc.SystemFacade;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.LoginResponseVo;
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair;
import com.zalvono.sylib.syhttp3.util.CgiEncryption;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * SYNO.API.Auth login. Account and password travel RSA-encrypted under the cipher key the server
 * named in SYNO.API.Encryption getinfo; without cipher data they are sent as they are.
 */
public class ApiAuth extends ApiRequest {
    public static final String API_NAME = "SYNO.API.Auth";

    /**
     * Login versions tried from the highest down; the version computer picks the first one the
     * server's maximum reaches.
     */
    private static final int VERSION_TRUST_DEVICE = 6;
    private static final int VERSION_OTP_ENFORCED = 5;
    private static final int VERSION_PORTAL = 4;

    private static final String PARAM_KEY__ACCOUNT = "account";
    private static final String PARAM_KEY__PASSWORD = "passwd";
    private static final String PARAM_KEY__SESSION = "session";
    private static final String PARAM_KEY__CLIENT_TIME = "client_time";
    private static final String PARAM_KEY__OTP_CODE = "otp_code";
    private static final String PARAM_KEY__ENABLE_DEVICE_TOKEN = "enable_device_token";
    private static final String PARAM_KEY__DEVICE_NAME = "device_name";
    private static final String PARAM_VALUE__YES = "yes";

    private EncryptionCipherData mCipherData;
    private SystemFacade mSystemFacade = new SystemFacade();

    public ApiAuth() {
        super(API_NAME);
    }

    /**
     * Adds the messages of the refused logins.
     */
    @Override
    public WebApiError.Builder createErrorBuilder(Context context) {
        // The base builder's messages come first and the auth codes are added on top; 408 and 409
        // share one message, as do 401 and 402.
        WebApiError.Builder builder = super.createErrorBuilder(context);
        builder.registerError(Common.AUTH_ERROR.INVALID.getCode(), R.string.error__login__wrong_account_password__action);
        builder.registerError(Common.AUTH_ERROR.DISABLED.getCode(), R.string.error__login__no_privilege);
        builder.registerError(Common.AUTH_ERROR.PRIVILEGE.getCode(), R.string.error__login__no_privilege);
        builder.registerError(Common.AUTH_ERROR.OTP_REQUIRE.getCode(), R.string.error__login__otp_required);
        builder.registerError(Common.AUTH_ERROR.OTP_INVALID.getCode(), R.string.error__login__otp_incorrect);
        builder.registerError(Common.AUTH_ERROR.PORTAL_PORT_INVALID.getCode(), R.string.error__login__auth_port_invalid);
        builder.registerError(Common.AUTH_ERROR.OTP_ENFORCED.getCode(), R.string.error__login__otp_enforced__action);
        builder.registerError(Common.AUTH_ERROR.MAX_TRIES.getCode(), R.string.error__login__max_tries);
        builder.registerError(Common.AUTH_ERROR.PWD_EXPIRED_CANT_CHANGE.getCode(), R.string.error_pwd_expired);
        builder.registerError(Common.AUTH_ERROR.PWD_EXPIRED.getCode(), R.string.error_pwd_expired);
        builder.registerError(Common.AUTH_ERROR.PWD_MUST_CHANGE.getCode(), R.string.error_pwd_must_change);
        builder.registerError(Common.AUTH_ERROR.ACCOUNT_LOCKED.getCode(), R.string.error_account_locked);
        return builder;
    }

    public void setSystemFacade(SystemFacade systemFacade) {
        // Replaces the source of the clock and the device name read by setAsLogin.
        mSystemFacade = systemFacade;
    }

    public void putEncryptionCipher(EncryptionCipherData cipherData) {
        // Must be called before setAsLogin, which reads the field when it builds the parameters;
        // null leaves the login unencrypted.
        mCipherData = cipherData;
    }

    /**
     * @param session     the application session to open
     * @param synoAppName the name this device is trusted under
     */
    public ApiRequestCall<LoginResponseVo> setAsLogin(String session, String synoAppName, LoginData loginData) {
        setApiMethod(Method.LOGIN);
        // Chooses from the server's maximum version: 7 or more gives 6, 5 gives 5, 4 gives 4, and
        // 3 or less gives 1.
        setVersionComputer(api -> {
            int max = api.getMaxVersion();
            if (max >= VERSION_TRUST_DEVICE) {
                return VERSION_TRUST_DEVICE;
            } else if (max >= VERSION_OTP_ENFORCED) {
                return VERSION_OTP_ENFORCED;
            } else if (max >= VERSION_PORTAL) {
                return VERSION_PORTAL;
            }
            return 1;
        });

        // Account and password are first gathered as pairs so they can be encrypted together as
        // one list.
        List<BasicKeyValuePair> secretParams = new ArrayList<>();
        secretParams.add(new BasicKeyValuePair(PARAM_KEY__ACCOUNT, loginData.getAccount()));
        secretParams.add(new BasicKeyValuePair(PARAM_KEY__PASSWORD, loginData.getPassword()));
        if (mCipherData != null) {
            try {
                CgiEncryption encryption = new CgiEncryption();
                encryption.setPublicKeyFromB64PKCS(mCipherData.getPublicKey());
                encryption.setCipherText(mCipherData.getCipherKey());
                encryption.setCipherToken(mCipherData.getCipherToken());
                encryption.setTimeBias(mCipherData.getTimeBias());
                // The list is replaced by what the encryption returns, so the pairs sent are its
                // output, not necessarily account and passwd.
                secretParams = encryption.encryptFromParamList(secretParams);
            } catch (IOException e) {
                // The server's key cannot be used: fall back to the plain parameters.
                secretParams.clear();
                // When an IOException is thrown, the assignment above has not happened, so
                // secretParams is still the original list; it is cleared and refilled with the
                // plain pairs.
                secretParams.add(new BasicKeyValuePair(PARAM_KEY__ACCOUNT, loginData.getAccount()));
                secretParams.add(new BasicKeyValuePair(PARAM_KEY__PASSWORD, loginData.getPassword()));
            }
        }
        for (BasicKeyValuePair pair : secretParams) {
            putParam(pair.first, pair.second);
        }

        putParam(PARAM_KEY__SESSION, session);
        // Sent in seconds, not milliseconds: 12345678 ms sends 12345.
        putParam(PARAM_KEY__CLIENT_TIME, mSystemFacade.currentTimeMillis() / 1000L);
        // The OTP code is sent only when it is non-empty, and the trust-device pair only together
        // with a code, so trusting without an OTP sends nothing extra.
        if (!TextUtils.isEmpty(loginData.getOtpCode())) {
            putParam(PARAM_KEY__OTP_CODE, loginData.getOtpCode());
            if (loginData.isTrustDevice()) {
                putParam(PARAM_KEY__ENABLE_DEVICE_TOKEN, PARAM_VALUE__YES);
                // Names the device as the app name, " - ", and the system device name, e.g. "App -
                // Phone".
                putParam(PARAM_KEY__DEVICE_NAME, synoAppName + " - " + mSystemFacade.getDeviceName());
            }
        }
        return generateCall(LoginResponseVo.class);
    }

    /**
     * Logs the application session out.
     */
    public ApiRequestCall<com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo> setAsLogout(String session) {
        setApiMethod(Method.LOGOUT);
        // Logout always uses version 1 and sends only the session parameter.
        setVersionComputer(new SimpleVersionComputer(1));
        putParam(PARAM_KEY__SESSION, session);
        return generateCall(com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo.class);
    }

    /**
     * toString gives the name sent on the wire, which getMethodName reads when the call is
     * generated.
     */
    private enum Method implements AbstractApiRequest.Method {
        LOGIN("login"),
        LOGOUT("logout");

        private final String value;

        Method(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
