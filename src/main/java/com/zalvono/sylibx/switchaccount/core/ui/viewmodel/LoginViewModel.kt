package com.zalvono.sylibx.switchaccount.core.ui.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.viewModelScope
import com.franmontiel.persistentcookiejar.ClearableCookieJar
import com.zalvono.sylibx.login.interfaces.LoginHandler
import com.zalvono.sylibx.login.model.AuthVo
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.ui.viewmodel.BaseLoginViewModel
import com.zalvono.sylibx.switchaccount.core.manager.SwitchAccountManager
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.MultipleLoginHandler
import com.zalvono.sylibx.switchaccount.core.ui.interfaces.ActivityCallBack
import com.zalvono.sylibx.switchaccount.webapi.ConnectionManager
import com.zalvono.sylibx.switchaccount.webapi.throwable.WebApiException

/**
 * Logs in to a connection through SwitchAccountManager and reports each step to the app, which
 * supplies the screens, the cookie jar and the checks of the server's APIs.
 */
abstract class LoginViewModel(application: Application) : BaseLoginViewModel(application),
    LoginHandler, MultipleLoginHandler {

    /**
     * The manager of the login in progress; a new one is made for each login.
     */
    protected var switchAccountManager: SwitchAccountManager? = null

    /**
     * The managers' context; the login form gives its activity, in which OTPHandler asks for the code.
     */
    var managerContext: Context = application

    abstract fun getActivityCallBack(): ActivityCallBack

    abstract fun getClearableCookieJar(): ClearableCookieJar

    /**
     * Logs in with the form's data.
     */
    override fun startLogin() {
        login(loginData)
    }

    /**
     * Logs in to the given connection, reusing its stored session where there is one.
     */
    open fun login(loginData: LoginData) {
        isProcessing.set(true)
        val manager = createSwitchAccountManager()
        switchAccountManager = manager
        manager.recoverConnection(loginData)
    }

    protected open fun createSwitchAccountManager(): SwitchAccountManager {
        return SwitchAccountManager(
            managerContext,
            viewModelScope,
            getClearableCookieJar(),
            this, getActivityCallBack(), null, null, this, true, true
        )
    }

    /**
     * Gives the running login a fresh app cookie jar.
     */
    fun resetAppCookieJar() {
        switchAccountManager?.resetAppCookieJar(getClearableCookieJar())
    }

    override suspend fun validateAfterAuthenticated(connectionManager: ConnectionManager, loginData: LoginData) {
    }

    override fun onLoginFail(exception: Exception, loginData: LoginData?) {
        isProcessing.set(false)
        postUiEvent(UiEvent.LoginFail(exception, loginData))
    }

    /**
     * The screen shows the OTP error like any other login failure.
     */
    override fun onOtpError(exception: WebApiException, loginData: LoginData, isSupportTrustDevice: Boolean) {
        onLoginFail(exception, loginData)
    }

    override fun onLoginCancel() {
        isProcessing.set(false)
    }

    override fun onSuggestConn(authVo: AuthVo, loginData: LoginData, url: String) {
    }

    override fun onCleared() {
        super.onCleared()
        switchAccountManager?.release()
    }
}
