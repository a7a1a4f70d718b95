package com.zalvono.sylibx.login.interfaces

import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylibx.login.model.AuthVo
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.switchaccount.webapi.ConnectionManager
import com.zalvono.sylibx.switchaccount.webapi.throwable.WebApiException

/**
 * Told about each step and the outcome of a login that the library runs for the app.
 */
interface LoginHandler {

    /**
     * Checks the APIs the server offers before the login goes on; throwing stops the login.
     */
    fun validateQueryAll(allAPIs: Map<String, ApiVo>, loginData: LoginData)

    /**
     * Runs once the server has accepted the login, before it is reported as a success.
     */
    suspend fun validateAfterAuthenticated(connectionManager: ConnectionManager, loginData: LoginData)

    fun onLoginSuccess(authVo: AuthVo, loginData: LoginData)

    fun onLoginFail(exception: Exception, loginData: LoginData?)

    /**
     * The server asks for an OTP code, or the one given was wrong.
     */
    fun onOtpError(exception: WebApiException, loginData: LoginData, isSupportTrustDevice: Boolean)

    fun onLoginCancel()

    /**
     * The server suggests another connection for the same login.
     */
    fun onSuggestConn(authVo: AuthVo, loginData: LoginData, url: String)
}
