package com.zalvono.sylibx.login.model

import com.zalvono.sylibx.switchaccount.core.history.model.ConnectionInfoProvider

import okhttp3.HttpUrl

/**
 * Data used for login: what the user typed in, the resolved base url, and the OTP and trust choice
 * of the current attempt.
 */
class LoginData(
    /**
     * Address the user typed in
     */
    override var userInputAddress: String = "",
    /**
     * Account the user typed in
     */
    override var account: String = "",
    /**
     * Is `https` or not
     */
    override var isHttps: Boolean = false,
    /**
     * Allow trust device
     */
    var isTrustDevice: Boolean = false,
    /**
     * Password the user typed in
     */
    var password: String? = null,
    /**
     * Base url for login
     */
    var baseUrl: HttpUrl? = null,
    /**
     * OTP code the user typed in
     */
    var otpCode: String? = null,
    /**
     * Device name sent with a trusted-device login
     */
    var deviceName: String? = null,
) : ConnectionInfoProvider
