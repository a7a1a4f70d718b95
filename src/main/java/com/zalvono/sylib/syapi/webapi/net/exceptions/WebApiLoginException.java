/*
 * Describes a refused login step as an IOException that records the API name and the numeric code.
 * It maps that code to a string resource for the login screen. The mapping covers the
 * SYNO.API.Auth codes plus the general 160 and sends every other code to a connection message.
 */
package com.zalvono.sylib.syapi.webapi.net.exceptions;

import java.io.IOException;
import com.zalvono.sylib.syapi.R;

/**
 * A login step (API info query, encryption info, auth) was refused: the API, the code and the
 * server's error detail.
 */
public class WebApiLoginException extends IOException {
    private final String mApiName;
    private final int mError;

    public WebApiLoginException(String apiName, int error, String detail) {
        // The detail is appended only when it is non-empty: ("SYNO.API.Auth", 400, null) gives
        // "SYNO.API.Auth error 400", and detail "x" gives "SYNO.API.Auth error 400: x".
        super(apiName + " error " + error + (detail != null && !detail.isEmpty() ? ": " + detail : ""));
        mApiName = apiName;
        mError = error;
    }

    public String getApiName() {
        return mApiName;
    }

    public int getError() {
        return mError;
    }

    /**
     * The message for this refusal. Over QuickConnect a refused query means the relay could not
     * reach the server.
     */
    public int getResId(boolean isQuickConnect) {
        // Checks mError alone without the API name, so a 400 from any login step maps to the wrong
        // account or password message.
        if (mError == Common.AUTH_ERROR.INVALID.getCode()) {
            return R.string.error__login__wrong_account_password__action;
        } else if (mError == Common.AUTH_ERROR.DISABLED.getCode()
                || mError == Common.AUTH_ERROR.PRIVILEGE.getCode()
                || mError == Common.WEBAPI_ERROR.NO_APPPRIVILEGE.getCode()) {
            // DISABLED, PRIVILEGE and the general NO_APPPRIVILEGE all share one message.
            return R.string.error__login__no_privilege;
        } else if (mError == Common.AUTH_ERROR.OTP_REQUIRE.getCode()) {
            return R.string.error__login__otp_required;
        } else if (mError == Common.AUTH_ERROR.OTP_INVALID.getCode()) {
            return R.string.error__login__otp_incorrect;
        } else if (mError == Common.AUTH_ERROR.PORTAL_PORT_INVALID.getCode()) {
            return R.string.error__login__auth_port_invalid;
        } else if (mError == Common.AUTH_ERROR.OTP_ENFORCED.getCode()) {
            return R.string.error__login__otp_enforced__action;
        } else if (mError == Common.AUTH_ERROR.MAX_TRIES.getCode()) {
            return R.string.error__login__max_tries;
        } else if (mError == Common.AUTH_ERROR.PWD_EXPIRED_CANT_CHANGE.getCode()
                || mError == Common.AUTH_ERROR.PWD_EXPIRED.getCode()) {
            return R.string.error_pwd_expired;
        } else if (mError == Common.AUTH_ERROR.PWD_MUST_CHANGE.getCode()) {
            return R.string.error_pwd_must_change;
        } else if (mError == Common.AUTH_ERROR.ACCOUNT_LOCKED.getCode()) {
            return R.string.error_account_locked;
        }
        // Any unlisted code lands here; for example 102 gives the relay-offline message when
        // isQuickConnect is true and the network message otherwise.
        return isQuickConnect ? R.string.error_connect_fail_relay_ds_offline : R.string.error_connect_fail_network;
    }
}
