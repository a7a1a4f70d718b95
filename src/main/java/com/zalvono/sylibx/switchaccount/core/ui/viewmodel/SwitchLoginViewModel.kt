package com.zalvono.sylibx.switchaccount.core.ui.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.zalvono.sylib.syapi.webapi.data.ConnectData
import com.zalvono.sylibx.login.api.LoginWebApiDefine
import com.zalvono.sylibx.login.model.AuthVo
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.switchaccount.core.manager.SwitchAccountManager
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.SwitchHandler
import com.zalvono.sylibx.switchaccount.login.WebApiLoginManager
import kotlinx.coroutines.launch

/**
 * Login screen that may leave the account in use: the app's pre-switch task runs before the new
 * login replaces it. Before the password login it checks whether the server offers a web login.
 */
abstract class SwitchLoginViewModel(application: Application) : LoginViewModel(application), SwitchHandler {

    /**
     * The account in use, or null when nobody is logged in.
     */
    abstract fun getCurrentLoginData(): LoginData?

    /**
     * Set once the current account was left for a login that then did not succeed.
     */
    var isCurrentLeaved = false
        private set

    override fun createSwitchAccountManager(): SwitchAccountManager {
        return SwitchAccountManager(
            managerContext,
            viewModelScope,
            getClearableCookieJar(),
            this, getActivityCallBack(), null,
            if (getCurrentLoginData() != null) this else null,
            this, true, true
        )
    }

    /**
     * Queries the APIs of the typed-in address; a server with the redirect API offers a web
     * login, a server without the auth API (a portal port) cannot log in at all.
     */
    override fun startCheckSupportWebLogin() {
        isProcessing.set(true)
        val data = loginData
        viewModelScope.launch {
            try {
                val urls = ConnectData(data.userInputAddress, data.isHttps).possibleUrlList
                val result = WebApiLoginManager.testPortAndQueryAll(getApplication(), data.userInputAddress, data.account, urls)
                data.baseUrl = result.first.mBaseUrl
                val apis = result.second
                onCheckWebLoginSuccess(
                    apis.containsKey(LoginWebApiDefine.SYNO_API_AUTH_REDIRECT_URI),
                    !apis.containsKey(LoginWebApiDefine.SYNO_API_AUTH)
                )
            } catch (e: Exception) {
                onLoginFail(e, data)
            }
        }
    }

    open fun onCheckWebLoginSuccess(isSupportWebLogin: Boolean, isInvalidPortalPort: Boolean) {
        val baseUrl = loginData.baseUrl
        when {
            isInvalidPortalPort -> onLoginFail(IllegalStateException("The address is not a login port"), loginData)
            isSupportWebLogin && baseUrl != null -> {
                isProcessing.set(false)
                postUiEvent(UiEvent.LaunchWebLogin(Uri.parse(baseUrl.toString())))
            }
            else -> startLogin()
        }
    }

    /**
     * The web login comes back with the session in the redirect's query; a null or incomplete
     * answer counts as cancelled.
     */
    fun authByCode(uri: Uri?) {
        val sid = uri?.getQueryParameter(PARAM_SID)
        if (sid.isNullOrEmpty()) {
            onLoginCancel()
            return
        }
        val authVo = AuthVo().apply {
            this.sid = sid
            did = uri.getQueryParameter(PARAM_DID)
            synoToken = uri.getQueryParameter(PARAM_SYNO_TOKEN)
        }
        onBeforeSwitchIfLoggedIn {
            onSwitchAccountFinish(loginData)
            onLoginSuccess(authVo, loginData)
        }
    }

    private fun onBeforeSwitchIfLoggedIn(proceed: () -> Unit) {
        if (getCurrentLoginData() != null) {
            onBeforeSwitchAccount(proceed)
        } else {
            proceed()
        }
    }

    /**
     * Called when the app finished with a login result; tells whether the account in use was
     * left without a new one.
     */
    fun checkCurrentIsLeaved() {
        isCurrentLeaved = switchAccountManager?.isCurrentLeaved ?: false
    }

    override fun onLoginFail(exception: Exception, loginData: LoginData?) {
        checkCurrentIsLeaved()
        super.onLoginFail(exception, loginData)
    }

    override fun onLoginCancel() {
        checkCurrentIsLeaved()
        super.onLoginCancel()
    }

    override fun disableNavigateAnimation(): Boolean {
        return false
    }

    private companion object {
        const val PARAM_SID = "sid"
        const val PARAM_DID = "did"
        const val PARAM_SYNO_TOKEN = "synotoken"
    }
}
