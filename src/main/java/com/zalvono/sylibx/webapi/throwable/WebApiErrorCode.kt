/*
 * Maps numeric Web API error codes to enum constants and to localized messages. Each constant
 * holds its numeric code and an optional string resource. Constants without a resource keep
 * NO_STRING and fall back to the generic system error text with the code appended.
 */
package com.zalvono.sylibx.webapi.throwable

import android.content.Context

import com.zalvono.sylibx.webapi.R

enum class WebApiErrorCode constructor(val code: Int, private val resId: Int = NO_STRING) {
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

    RELAY_ERR_DISABLED(125, R.string.error_tunnel_disabled),
    RELAY_ERR_QC_ID_NOT_FOUND(127, R.string.error_connect_fail_relay_qc_id_fail),
    RELAY_ERR_QC_DS_OFFLINE(128, R.string.error_connect_fail_relay_ds_offline),

    WEBAPI_ERR_IP_NOT_MATCHED(150),
    WEBAPI_ERR_NO_APP_PRIVILEGE(160, R.string.error__login__no_privilege),

    /**
     * isAuthError covers every constant from here through WEBAPI_LDAP_ERR_ACCOUNT_LOCKED by
     * declaration order, so a constant inserted inside this block changes that result.
     */
    WEBAPI_AUTH_ERR_INVALID(400, R.string.error__login__wrong_account_password__action),
    WEBAPI_AUTH_ERR_DISABLED(401, R.string.error_account_disabled),
    WEBAPI_AUTH_ERR_PRIVILEGE(402, R.string.error_privilege_not_enough),

    WEBAPI_AUTH_ERR_OTP_REQUIRE(403, R.string.error__login__otp_required),
    WEBAPI_AUTH_ERR_OTP_INVALID(404, R.string.error__login__otp_incorrect),
    WEBAPI_AUTH_ERR_PORTAL_PORT_INVALID(405, R.string.error_login_port_invalid),
    WEBAPI_AUTH_ERR_OTP_ENFORCED0(406, R.string.error__login__otp_enforced__action),
    WEBAPI_AUTH_ERR_MAX_TRIES(407, R.string.error_max_tries),
    WEBAPI_LDAP_ERR_PWD_EXPIRED_CANT_CHANGE(408, R.string.error_pwd_expired),
    WEBAPI_LDAP_ERR_PWD_EXPIRED(409, R.string.error_pwd_expired),
    WEBAPI_LDAP_ERR_PWD_MUST_CHANGE(410, R.string.error_pwd_must_change),

    WEBAPI_LDAP_ERR_ACCOUNT_LOCKED(411, R.string.error_account_locked),

    WEBAPI_ERR_SYSTEM_FILE_CORRUPTED(413),
    WEBAPI_ERR_AMFA_REQUIRED(414),
    WEBAPI_ERR_BEE_OS_NOT_SUPPORT(415, R.string.error__login__bee_not_support),
    WEBAPI_ERR_VOLUME_IS_FULL(417),
    WEBAPI_AUTH_ERR_AUTHCONF_NOT_FOUND(418, R.string.error_api_not_found),

    WEBAPI_EMPTY_VO(11000),
    WEBAPI_EMPTY_DATA(11001),
    ;

    companion object {
        private const val NO_STRING = 0

        /**
         * Scans values() in order and returns the first match; an unlisted code such as 999 maps
         * to WEBAPI_ERR_UNKNOWN, and the number is lost.
         */
        @Deprecated(message = "Please use WebApiException(code).webapiErrorCode to get WebApiErrorCode instead, this function will remove later")
        fun toErrorCode(code: Int): WebApiErrorCode = values().firstOrNull { it.code == code } ?: WEBAPI_ERR_UNKNOWN
    }

    @Deprecated(message = "This function will remove later", replaceWith = ReplaceWith("WebApiException.getMessage(context)"))
    fun toString(context: Context): String = toString(context, null)

    /**
     * originCode lets an unknown code keep its number: WEBAPI_ERR_UNKNOWN with originCode 999
     * gives the system error string followed by " [999]". A constant with no resource, such as
     * WEBAPI_ERR_NO_SUCH_METHOD, gives the system error string followed by " [103]". The first
     * branch is tested first, so UNKNOWN shows originCode rather than its own 100.
     */
    internal fun toString(context: Context, originCode: Int?): String {
        return when {
            this == WEBAPI_ERR_UNKNOWN && originCode != null -> "${context.getString(R.string.error_system)} [$originCode]"
            resId == NO_STRING -> "${context.getString(R.string.error_system)} [$code]"
            else -> context.getString(resId)
        }
    }

    override fun toString(): String {
        // Appends the code to the enum name, for example "WEBAPI_ERR_NO_SUCH_METHOD[103]";
        // WEBAPI_ERR_UNKNOWN gets no suffix.
        return super.toString() + if (this == WEBAPI_ERR_UNKNOWN) "" else "[$code]"
    }

    fun isOtpError(): Boolean {
        // Checks membership among the three OTP constants, building a new array on each call.
        return this in arrayOf(WEBAPI_AUTH_ERR_OTP_REQUIRE, WEBAPI_AUTH_ERR_OTP_INVALID, WEBAPI_AUTH_ERR_OTP_ENFORCED0)
    }

    fun isAuthError(): Boolean {
        // Enum comparison uses ordinals, so this is true only for constants declared from
        // WEBAPI_AUTH_ERR_INVALID to WEBAPI_LDAP_ERR_ACCOUNT_LOCKED inclusive, which are codes 400
        // to 411 here.
        return this <= WEBAPI_LDAP_ERR_ACCOUNT_LOCKED && this >= WEBAPI_AUTH_ERR_INVALID
    }
}
