/*
 * Adapts the shared switch-account login view model to this app, delegating validation, the
 * pre-switch step, authentication completion and failure to a SwitchLoginHelper that also supplies
 * the current login data and cookie handler. It registers with the default EventBus on creation
 * and unregisters in onCleared, so a main-thread test event can drive authByCode with a web login
 * URI. Web-login checks and login starts increment a counting idling resource, and
 * onCheckWebLoginSuccess decrements it. After a switch finishes, the account is logged in again as
 * a mail-service history record and the app cookie jar is reset.
 */
package com.zalvono.dsmail.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.franmontiel.persistentcookiejar.ClearableCookieJar
import com.zalvono.dsmail.ext.toSidVo
import com.zalvono.dsmail.model.login.BaseLoginHelper
import com.zalvono.dsmail.model.login.SwitchLoginHelper
import com.zalvono.dsmail.util.ActivityCallbackHelper
import com.zalvono.dsmail.util.CountingIdlingResourceUtil
import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylibx.login.model.AuthVo
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.switchaccount.core.history.LoginCommon
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import com.zalvono.sylibx.switchaccount.core.manager.other.SynoClearableCookieJar
import com.zalvono.sylibx.switchaccount.core.ui.interfaces.ActivityCallBack
import com.zalvono.sylibx.switchaccount.core.ui.viewmodel.SwitchLoginViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AppSwitchLoginViewModel(application: Application, private val switchLoginHelper: SwitchLoginHelper) :
    SwitchLoginViewModel(application) {

    /**
     * Wraps the reset in a lambda so the helper can run it as part of the pre-switch task.
     */
    private val resetAppCookieJarCallBack = {
        resetAppCookieJar()
    }

    /**
     * Undone in onCleared; without that unregister, the default bus would keep a reference to this
     * view model.
     */
    init {
        EventBus.getDefault().register(this)
    }

    override fun getActivityCallBack(): ActivityCallBack {
        return ActivityCallbackHelper.getInstance()
    }

    override fun getClearableCookieJar(): ClearableCookieJar {
        return SynoClearableCookieJar(switchLoginHelper.cookieHandler)
    }

    override fun getCurrentLoginData(): LoginData? {
        return switchLoginHelper.getCurrentLoginData()
    }

    @Throws(BaseLoginHelper.MultiOldSasException::class)
    override fun validateQueryAll(allAPIs: Map<String, ApiVo>, loginData: LoginData) {
        switchLoginHelper.onHandleQueryAllSuccess(allAPIs)
    }

    override fun validateQueryAllWithConnection(loginData: LoginData) {
        switchLoginHelper.onQueryAllWithConnection(loginData)
    }

    /**
     * The helper receives both the base class callback and the cookie-jar reset, and it decides
     * their order.
     */
    override fun onBeforeSwitchAccount(functionCallBack: () -> Unit) {
        switchLoginHelper.doTaskBeforeSwitch(functionCallBack, resetAppCookieJarCallBack)
    }

    override fun onLoginSuccess(authVo: AuthVo, loginData: LoginData) {
        onAuthComplete(authVo, loginData, true)
    }

    override fun onLoginSuccessWithConnection(authVo: AuthVo, loginData: LoginData) {
        onAuthComplete(authVo, loginData, false)
    }

    /**
     * Once the helper finishes, this clears isProcessing and then calls checkCurrentIsLeaved from
     * the base class.
     */
    private fun onAuthComplete(authVo: AuthVo, loginData: LoginData, isNewLogin: Boolean) {
        val functionCallBack = {
            this.isProcessing.set(false)
            checkCurrentIsLeaved()
        }
        switchLoginHelper.onAuthComplete(null, authVo.toSidVo(), loginData, isNewLogin, functionCallBack)
    }

    override fun onLoginCancel() {
        switchLoginHelper.onLoginFailed()
        super.onLoginCancel()
    }

    @Suppress("UNCHECKED_CAST")
    class Factory(
        private val application: Application,
        private val switchLoginHelper: SwitchLoginHelper
    ) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return AppSwitchLoginViewModel(application, switchLoginHelper) as T
        }
    }

    override fun startCheckSupportWebLogin() {
        CountingIdlingResourceUtil.increaseIdlingResource()
        // The base check runs only if checkAllowLogin invokes the lambda.
        switchLoginHelper.checkAllowLogin { super.startCheckSupportWebLogin() }
    }

    override fun onCheckWebLoginSuccess(isSupportWebLogin: Boolean, isInvalidPortalPort: Boolean) {
        CountingIdlingResourceUtil.decreaseIdlingResource()
        super.onCheckWebLoginSuccess(isSupportWebLogin, isInvalidPortalPort)
    }

    override fun startLogin() {
        CountingIdlingResourceUtil.increaseIdlingResource()
        super.startLogin()
    }

    override fun onSwitchAccountFinish(loginData: LoginData) {
        val record = HistoryRecord(loginData, LoginCommon.SynoService.MAIL)
        switchLoginHelper.startLogin(record)
        resetAppCookieJar()
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: InstrumentTestWebLoginEvent) {
        authByCode(event.data)
    }

    class InstrumentTestWebLoginEvent(val data: Uri?)
}
