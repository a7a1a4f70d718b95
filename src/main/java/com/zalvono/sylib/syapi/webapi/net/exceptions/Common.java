/*
 * Holds the numeric error codes of WebAPI answers as two enums: one for codes any API can return,
 * and one for SYNO.API.Auth refusals. Each constant carries its number through getCode(), and
 * isSessionError compares a raw code against the session subset.
 */
package com.zalvono.sylib.syapi.webapi.net.exceptions;

/**
 * The error codes every WebAPI shares, and those of SYNO.API.Auth.
 */
public class Common {

    public enum WEBAPI_ERROR {
        UNKNOWN(100),
        BAD_REQUEST(101),
        NO_SUCH_API(102),
        NO_SUCH_METHOD(103),
        NOT_SUPPORTED_VERSION(104),
        NO_PERMISSION(105),
        SESSION_TIMEOUT(106),
        SESSION_INTERRUPTED(107),
        COMPOUND_STOP(112),
        COMPOUND_REJECT(113),
        NO_REQUIRED_PARAM(114),
        SID_NOT_FOUND(119),
        NO_APPPRIVILEGE(160);

        /**
         * The number the server sends; callers compare raw ints against getCode(), so the enum
         * ordinal plays no part.
         */
        private final int code;

        WEBAPI_ERROR(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum AUTH_ERROR {
        INVALID(400),
        DISABLED(401),
        PRIVILEGE(402),
        OTP_REQUIRE(403),
        OTP_INVALID(404),
        PORTAL_PORT_INVALID(405),
        OTP_ENFORCED(406),
        MAX_TRIES(407),
        PWD_EXPIRED_CANT_CHANGE(408),
        PWD_EXPIRED(409),
        PWD_MUST_CHANGE(410),
        ACCOUNT_LOCKED(411);

        private final int code;

        AUTH_ERROR(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * The session is gone: no permission, timed out, interrupted, or its id unknown.
     */
    public static boolean isSessionError(int errorCode) {
        // Only 105, 106, 107 and 119 count, so for example 160 (NO_APPPRIVILEGE) or 400 returns
        // false.
        return errorCode == WEBAPI_ERROR.NO_PERMISSION.getCode()
                || errorCode == WEBAPI_ERROR.SESSION_TIMEOUT.getCode()
                || errorCode == WEBAPI_ERROR.SESSION_INTERRUPTED.getCode()
                || errorCode == WEBAPI_ERROR.SID_NOT_FOUND.getCode();
    }
}
