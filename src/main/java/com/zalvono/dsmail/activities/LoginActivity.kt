/*
 * Plain login screen built on the library's AbstractLoginActivity and wired to the same kind of
 * injected LoginHelper as HistoryLoginActivity. Injection precedes super.onCreate and
 * mLoginHelper.init() follows it, so the helper is ready for settings taps and for the query, auth
 * and failure callbacks the base class delivers. Unlike the history screen, it leaves the help
 * view alone and overrides neither connection-based callback.
 */
package com.zalvono.dsmail.activities

import android.os.Bundle

import com.franmontiel.persistentcookiejar.ClearableCookieJar
import com.zalvono.dsmail.model.login.BaseLoginHelper
import com.zalvono.dsmail.model.login.LoginHelper
import com.zalvono.dsmail.util.ActivityCallbackHelper
import com.zalvono.dsmail.util.GDPRUtil
import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylib.syapi.webapi.vos.response.LoginResponseVo
import com.zalvono.sylibx.gdprhelper.AgreementInfo
import com.zalvono.sylibx.gdprhelper.GDPRHelper
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.FlowController
import com.zalvono.sylibx.switchaccount.core.manager.other.model.LoginData
import com.zalvono.sylibx.switchaccount.core.ui.activity.AbstractLoginActivity
import com.zalvono.sylibx.switchaccount.core.ui.interfaces.ActivityCallBack

import java.net.CookieHandler

import javax.inject.Inject

class LoginActivity : AbstractLoginActivity(), LoginHelper.IfLoginActivity {

    @Inject lateinit var mLoginHelper: LoginHelper
    override fun onCreate(savedInstanceState: Bundle?) {
        // Must precede super.onCreate so the lateinit helper is set before base-class code can
        // reach it.
        BaseLoginHelper.getActivityComponent(this).inject(this)
        super.onCreate(savedInstanceState)
        mLoginHelper.init()
        settingView.setOnClickListener { mLoginHelper.showSettings() }
        // Starts the GDPR agreement check with no extra bundle; onGDPRAgreed forwards the
        // agreement info to GDPRUtil.
        GDPRHelper.checkAgreement(this, supportFragmentManager, null)
    }

    override fun onGDPRAgreed(fromDialog: Boolean, info: AgreementInfo, bundle: Bundle?) {
        GDPRUtil.onGDPRAgreed(this, info)
    }

    override fun onClickLogin(record: HistoryRecord) {
        mLoginHelper.onClickLogin(record, this)
        super.onClickLogin(record)
    }

    override fun onQueryAllSuccess(map: Map<String, ApiVo>, flowController: FlowController) {
        mLoginHelper.onHandleQueryAllSuccess(map, flowController)
    }

    override fun onAuthSuccess(sidVo: LoginResponseVo.SidVo, loginData: LoginData, controller: FlowController) {
        // Uses the four-argument form; HistoryLoginActivity passes an extra flag to tell direct
        // auth from connection-based auth.
        mLoginHelper.onAuthComplete(intent, sidVo, loginData, controller)
    }

    override fun onFail(throwable: Throwable, isUsingQuickConnect: Boolean) {
        mLoginHelper.onLoginFailed()
        // The helper reacts to the failure first, then the base class runs its own failure
        // handling.
        super.onFail(throwable, isUsingQuickConnect)
    }

    override fun getAppLogoDrawable(): Int = mLoginHelper.appLogoDrawable

    override val cookieHandler: CookieHandler get() = mLoginHelper.cookieHandler

    override val clearableCookieJar: ClearableCookieJar? = null

    override val activityCallBack: ActivityCallBack
        get() {
            return ActivityCallbackHelper.getInstance()
        }
}
