/*
 * Maps numeric web API error codes to enum constants, each optionally linked to a string resource
 * for the user-facing message. toErrorCode turns a raw server number into a constant and falls
 * back to WEBAPI_ERR_UNKNOWN when nothing matches. toString(context, isUsingQC) gives the resource
 * text, or a generic network-failure message with the code appended. isAuthError depends on
 * declaration order, so reordering constants changes its result.
 */
package com.zalvono.sylibx.switchaccount.webapi.throwable

import android.content.Context

import com.zalvono.sylibx.switchaccount.webapi.R

/**
 * resId defaults to NO_STRING (0), which tells toString(context, isUsingQC) to use the generic
 * message instead of a specific resource.
 */
enum class WebApiErrorCode(
    val code: Int,
    private val resId: Int = NO_STRING,
) {
    WEBAPI_ERR_UNKNOWN(100, R.string.error_system),
    WEBAPI_ERR_BAD_REQUEST(101, R.string.error_connect_fail),
    WEBAPI_ERR_NO_SUCH_API(102, R.string.error__login__no_privilege),
    WEBAPI_ERR_NO_SUCH_METHOD(103),
    WEBAPI_ERR_NOT_SUPPORTED_VERSION(104),
    WEBAPI_ERR_NO_PERMISSION(105, R.string.error__login__no_privilege),
    WEBAPI_ERR_SESSION_TIMEOUT(106, R.string.error_network_not_available),
    WEBAPI_ERR_SESSION_INTERRUPT(107),
    WEBAPI_ERR_HANDLE_UPLOAD(108),
    WEBAPI_ERR_PROCESS_RELAY(109),
    WEBAPI_ERR_PROCESS_ENTRY(110),
    WEBAPI_ERR_PROCESS_LIB(111),
    WEBAPI_ERR_COMPOUND_STOP(112),
    WEBAPI_ERR_COMPOUND_REJECT(113),
    WEBAPI_ERR_NO_REQUIRED_PARAM(114, R.string.error_invalid),
    WEBAPI_ERR_NOT_ALLOW_UPLOAD(115, R.string.error_invalid),
    WEBAPI_ERR_NOT_ALLOW_DEMO(116),
    WEBAPI_ERR_INTERNAL_ERROR(117),
    WEBAPI_ERR_PROCESS_NAME_ERROR(118),
    WEBAPI_ERR_SID_NOT_FOUND(119, R.string.error__login__no_privilege),
    WEBAPI_ERR_REQUEST_PARAMETER_INVALID(120),
    WEBAPI_ERR_NO_MATCH_LIB_ENTRY(121),
    WEBAPI_ERR_SHARING_SID_NOT_FOUND(122),
    WEBAPI_ERR_SHARING_ERROR_TOKEN(123),
    WEBAPI_ERR_NO_FILE_STATION_PERMISSION(124, R.string.error__login__no_privilege),
    WEBAPI_ERR_SHARING_TIMEOUT(125),
    WEBAPI_ERR_SHARING_NO_PERMISSION(126),
    WEBAPI_ERR_SHARING_NO_APP_PERMISSION(127),
    WEBAPI_ERR_IP_NOT_MATCHED(150),
    WEBAPI_ERR_NO_APP_PRIVILEGE(160, R.string.error__login__no_privilege),

    // Login
    WEBAPI_AUTH_ERR_INVALID(400, R.string.error__login__wrong_account_password__action),
    WEBAPI_AUTH_ERR_DISABLED(401, R.string.error__login__no_privilege),
    WEBAPI_AUTH_ERR_PRIVILEGE(402, R.string.error_privilege_not_enough),
    WEBAPI_AUTH_ERR_OTP_REQUIRE(403, R.string.error__login__otp_required),
    WEBAPI_AUTH_ERR_OTP_INVALID(404, R.string.error__login__otp_incorrect),
    WEBAPI_AUTH_ERR_PORTAL_PORT_INVALID(405, R.string.error__login__auth_port_invalid),
    WEBAPI_AUTH_ERR_OTP_ENFORCED0(406, R.string.error__login__otp_enforced__action),
    WEBAPI_AUTH_ERR_MAX_TRIES(407, R.string.error_max_tries),
    WEBAPI_LDAP_ERR_PWD_EXPIRED_CANT_CHANGE(408, R.string.error_pwd_expired),
    WEBAPI_LDAP_ERR_PWD_EXPIRED(409, R.string.error_pwd_expired),
    WEBAPI_LDAP_ERR_PWD_MUST_CHANGE(410, R.string.error_pwd_must_change),
    WEBAPI_LDAP_ERR_ACCOUNT_LOCKED(411, R.string.error_account_locked),

    /**
     * These two constants have no resource, so their messages always use the generic fallback, for
     * example "... [11000]".
     */
    WEBAPI_EMPTY_VO(11000),
    WEBAPI_EMPTY_DATA(11001),
    ;

    /**
     * Enum ranges compare ordinals, so this is true for constants declared from 400 through 411
     * inclusive. For example, OTP_REQUIRE (403) is true and NO_APP_PRIVILEGE (160) is false; a
     * constant inserted inside that block would also count.
     */
    val isAuthError: Boolean get() = this in WEBAPI_AUTH_ERR_INVALID..WEBAPI_LDAP_ERR_ACCOUNT_LOCKED


    companion object {
        private const val NO_STRING = 0
        /**
         * A linear scan returns the first constant with a matching code. An unmatched number such
         * as 999 yields WEBAPI_ERR_UNKNOWN, whose code is 100, so the original number is lost
         * here.
         */
        fun toErrorCode(code: Int) = values().find {
            it.code == code
        } ?: WEBAPI_ERR_UNKNOWN
    }

    /**
     * NO_SUCH_METHOD with isUsingQC false gives the network-failure text plus " [103]". MAX_TRIES
     * gives only its own resource text, with no code.
     */
    fun toString(context: Context, isUsingQC: Boolean) = if (resId == NO_STRING) {
        if (isUsingQC) context.getString(R.string.error_connect_fail_network_qc) + " [${code}]"
        else context.getString(R.string.error_connect_fail_network) + " [${code}]"
    } else context.getString(resId)

    /**
     * This string becomes the message of WebApiException, for example "api exception: 101".
     */
    override fun toString() = "api exception: $code"
}
