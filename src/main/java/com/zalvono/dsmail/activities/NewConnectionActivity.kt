/*
 * Drives a switch-account flow on top of the library's AbstractNewConnectionActivity and hands
 * most steps to an injected SwitchLoginHelper. Data flows from the base class's callbacks, such as
 * query results, pre-switch work and auth success, into the helper. LoginManager is used only for
 * logging out on back press. The current login data is rechecked on every onStart and handed back
 * to the base class through getCurrentLoginData. Injection must finish before super.onCreate so
 * both lateinit fields are set before base-class code runs.
 */
package com.zalvono.dsmail.activities

import android.os.Bundle

import com.franmontiel.persistentcookiejar.ClearableCookieJar
import com.zalvono.dsmail.model.login.BaseLoginHelper
import com.zalvono.dsmail.model.login.LoginManager
import com.zalvono.dsmail.model.login.SwitchLoginHelper
import com.zalvono.dsmail.util.ActivityCallbackHelper
import com.zalvono.dsmail.util.loginlogout.LogoutUtils
import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylib.syapi.webapi.vos.response.LoginResponseVo
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.FlowController
import com.zalvono.sylibx.switchaccount.core.manager.other.model.LoginData
import com.zalvono.sylibx.switchaccount.core.ui.activity.AbstractNewConnectionActivity
import com.zalvono.sylibx.switchaccount.core.ui.interfaces.ActivityCallBack

import java.net.CookieHandler

import javax.inject.Inject

class NewConnectionActivity : AbstractNewConnectionActivity(), SwitchLoginHelper.IfSwitchActivity {

    @Inject lateinit var mLoginHelper: SwitchLoginHelper
    @Inject lateinit var mLoginManager: LoginManager

    override fun onCreate(savedInstanceState: Bundle?) {
        BaseLoginHelper.getActivityComponent(this).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // Runs every time the activity comes back to the foreground, not just on creation, so the
        // helper rechecks the current login data after returning from another screen.
        mLoginHelper.checkCurrentLoginData()
    }

    override fun onClickLogin(record: HistoryRecord) {
        // The base login step is passed as a callback instead of being called here, so it runs
        // only if and when the helper invokes it.
        mLoginHelper.onClickLogin(record) { super.onClickLogin(record) }
    }

    override fun onHandleQueryAllSuccess(allApis: Map<String, ApiVo>, flowController: FlowController) {
        mLoginHelper.onHandleQueryAllSuccess(allApis, flowController)
    }

    override fun onFail(throwable: Throwable, isUsingQuickConnect: Boolean) {
        mLoginHelper.onLoginFailed()
        super.onFail(throwable, isUsingQuickConnect)
    }

    override fun doTaskBeforeSwitchAccount(flowController: FlowController) {
        // Passes this activity along so the helper can call back into it before the account switch
        // proceeds.
        mLoginHelper.doTaskBeforeSwitch(flowController, this)
    }

    override fun onHandleAuthSuccess(sidVo: LoginResponseVo.SidVo, data: LoginData, flowController: FlowController) {
        mLoginHelper.onAuthComplete(intent, sidVo, data, flowController)
    }

    override fun doInitAppCookieJar() {
        getSwitchAccountManager().initAppCookieJar()
    }

    /**
     * May be null; the base class gets whatever login data the helper currently holds.
     */
    override fun getCurrentLoginData(): LoginData? = mLoginHelper.currentLoginData

    override val cookieHandler: CookieHandler get() = mLoginHelper.cookieHandler

    override val clearableCookieJar: ClearableCookieJar? = null

    override val activityCallBack: ActivityCallBack
        get() {
            return ActivityCallbackHelper.getInstance()
        }

    override fun doLogoutWhenBackPressed() {
        // A back press here logs out and removes data through LogoutUtils, using the injected
        // LoginManager.
        LogoutUtils.logoutWithRemoveData(this, mLoginManager)
    }
}
