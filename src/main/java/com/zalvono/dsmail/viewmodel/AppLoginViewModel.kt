/*
 * Adapts the shared login view model to this app by forwarding query-all validation, login success
 * and cancellation to a BaseLoginHelper, whose cookie handler also backs the cookie jar. Both
 * success callbacks go through one completion path that differs only in whether the login is new.
 * A nested factory builds instances with the helper injected.
 */
package com.zalvono.dsmail.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.franmontiel.persistentcookiejar.ClearableCookieJar
import com.zalvono.dsmail.ext.toSidVo
import com.zalvono.dsmail.model.login.BaseLoginHelper
import com.zalvono.dsmail.util.ActivityCallbackHelper
import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylibx.login.model.AuthVo
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.switchaccount.core.manager.other.SynoClearableCookieJar
import com.zalvono.sylibx.switchaccount.core.ui.interfaces.ActivityCallBack
import com.zalvono.sylibx.switchaccount.core.ui.viewmodel.LoginViewModel

class AppLoginViewModel(
    application: Application,
    private val baseLoginHelper: BaseLoginHelper,
) : LoginViewModel(application) {

    override fun getActivityCallBack(): ActivityCallBack {
        return ActivityCallbackHelper.getInstance()
    }

    override fun getClearableCookieJar(): ClearableCookieJar {
        return SynoClearableCookieJar(baseLoginHelper.cookieHandler)
    }

    /**
     * The helper may throw MultiOldSasException while handling the query-all result; loginData is
     * not used here.
     */
    @Throws(BaseLoginHelper.MultiOldSasException::class)
    override fun validateQueryAll(allAPIs: Map<String, ApiVo>, loginData: LoginData) {
        baseLoginHelper.onHandleQueryAllSuccess(allAPIs)
    }

    override fun validateQueryAllWithConnection(loginData: LoginData) {
        baseLoginHelper.onQueryAllWithConnection(loginData)
    }

    override fun onLoginSuccess(authVo: AuthVo, loginData: LoginData) {
        onAuthComplete(authVo, loginData, true)
    }

    override fun onLoginSuccessWithConnection(authVo: AuthVo, loginData: LoginData) {
        onAuthComplete(authVo, loginData, false)
    }

    /**
     * Passes null as the first argument along with the converted SID; isProcessing is reset only
     * when the helper invokes the callback.
     */
    private fun onAuthComplete(authVo: AuthVo, loginData: LoginData, isNewLogin: Boolean) {
        baseLoginHelper.onAuthComplete(null, authVo.toSidVo(), loginData, isNewLogin) {
            this.isProcessing.set(false)
        }
    }

    /**
     * Tells the helper about the failure before the base class handles the cancellation.
     */
    override fun onLoginCancel() {
        baseLoginHelper.onLoginFailed()
        super.onLoginCancel()
    }

    @Suppress("UNCHECKED_CAST")
    class Factory(
        private val application: Application,
        private val baseLoginHelper: BaseLoginHelper,
    ) : ViewModelProvider.NewInstanceFactory() {
        /**
         * modelClass is ignored, so every request yields an AppLoginViewModel cast to T.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return AppLoginViewModel(application, baseLoginHelper) as T
        }
    }
}
