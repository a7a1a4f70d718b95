/*
 * Hosts a login screen built on the switch-account library's history-login base activity, where
 * each login click carries a HistoryRecord. Every library callback here is handed to an injected
 * LoginHelper, which does the app-specific work. Injection has to finish before super.onCreate,
 * and the helper is initialised right after it, so later callbacks always find a ready helper.
 * Query, auth and failure events flow from the base class into these overrides and then to the
 * helper. The base behaviour is kept only for clicks and failures.
 */
package com.zalvono.dsmail.activities

import android.os.Bundle
import android.view.View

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
import com.zalvono.sylibx.switchaccount.core.ui.activity.AbstractMultipleLoginHistoryLoginActivity
import com.zalvono.sylibx.switchaccount.core.ui.interfaces.ActivityCallBack

import java.net.CookieHandler

import javax.inject.Inject

class HistoryLoginActivity : AbstractMultipleLoginHistoryLoginActivity(), LoginHelper.IfLoginActivity {

    @Inject lateinit var mLoginHelper: LoginHelper
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so mLoginHelper is assigned before anything reached from the
        // base onCreate can read it; reading a lateinit property earlier throws
        // UninitializedPropertyAccessException.
        BaseLoginHelper.getActivityComponent(this).inject(this)
        super.onCreate(savedInstanceState)
        mLoginHelper.init()
        // Hides the base class's help view and sends settings taps to the helper; both views are
        // touched only after super.onCreate has run.
        helpView.visibility = View.GONE
        settingView.setOnClickListener { mLoginHelper.showSettings() }
        GDPRHelper.checkAgreement(this, supportFragmentManager, null)
    }

    override fun onGDPRAgreed(fromDialog: Boolean, info: AgreementInfo, bundle: Bundle?) {
        GDPRUtil.onGDPRAgreed(this, info)
    }

    override fun onClickLogin(record: HistoryRecord) {
        // The helper sees the record first, then the base class carries out its own login handling
        // for it.
        mLoginHelper.onClickLogin(record, this)
        super.onClickLogin(record)
    }

    override fun onQueryAllSuccess(map: Map<String, ApiVo>, flowController: FlowController) {
        mLoginHelper.onHandleQueryAllSuccess(map, flowController)
    }

    override fun onQueryAllWithConnection(loginData: LoginData, controller: FlowController) {
        mLoginHelper.onQueryAllWithConnection(loginData, controller)
    }

    override fun onAuthSuccess(sidVo: LoginResponseVo.SidVo, loginData: LoginData, controller: FlowController) {
        // The trailing true marks the direct auth path; onAuthWithConnection makes the same call
        // with false.
        mLoginHelper.onAuthComplete(intent, sidVo, loginData, controller, true)

    }

    override fun onAuthWithConnection(sidVo: LoginResponseVo.SidVo, loginData: LoginData, controller: FlowController) {
        mLoginHelper.onAuthComplete(intent, sidVo, loginData, controller, false)
    }

    override fun onFail(throwable: Throwable, isUsingQuickConnect: Boolean) {
        mLoginHelper.onLoginFailed()
        super.onFail(throwable, isUsingQuickConnect)
    }

    override fun getAppLogoDrawable(): Int = mLoginHelper.appLogoDrawable

    /**
     * A getter, so the helper's handler is read on every access rather than stored, and would
     * throw if read before injection.
     */
    override val cookieHandler: CookieHandler get() = mLoginHelper.cookieHandler

    /**
     * Stored as null at construction, so no cookie jar is supplied from this activity.
     */
    override val clearableCookieJar: ClearableCookieJar? = null

    override val activityCallBack: ActivityCallBack
        get() {
            return ActivityCallbackHelper.getInstance()
        }
}
