/*
 * Login portal screen built on the switch-account portal base class. The base supplies the UI
 * flow, and this subclass plugs in an injected LoginHelper, a view model whose factory uses that
 * helper, the branding, and a settings action. History clicks and login failures go to the helper,
 * and an idling-resource counter is raised on each click and lowered on each failure report.
 */
package com.zalvono.dsmail.activities

import android.os.Bundle
import androidx.activity.viewModels
import com.zalvono.dsmail.R
import com.zalvono.dsmail.ext.lockPortraitIfPhoneSize
import com.zalvono.dsmail.model.login.BaseLoginHelper
import com.zalvono.dsmail.model.login.LoginHelper
import com.zalvono.dsmail.net.exception.NoMailPlusException
import com.zalvono.dsmail.util.CountingIdlingResourceUtil
import com.zalvono.dsmail.util.InstallReferUtil
import com.zalvono.dsmail.viewmodel.AppLoginViewModel
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.ui.constant.EosLoginPortalUiConstant
import com.zalvono.sylibx.login.ui.constant.ILoginPortalUiConstant
import com.zalvono.sylibx.switchaccount.core.ui.activity.AbstractSwitchLoginPortalActivity
import com.zalvono.sylibx.switchaccount.core.ui.viewmodel.LoginViewModel
import javax.inject.Inject
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException

class LoginPortalActivity : AbstractSwitchLoginPortalActivity() {
    @Inject
    lateinit var mLoginHelper: LoginHelper

    /**
     * Created lazily, so the factory reads mLoginHelper only on first access, after injection in
     * onCreate.
     */
    override val loginViewModel: LoginViewModel by viewModels {
        AppLoginViewModel.Factory(application, mLoginHelper)
    }
    override val uiConstant: ILoginPortalUiConstant = EosLoginPortalUiConstant(R.color.AC4)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so mLoginHelper is set before the base class can
        // touch loginViewModel.
        BaseLoginHelper.getActivityComponent(this).inject(this)
        super.onCreate(savedInstanceState)
        this.lockPortraitIfPhoneSize()

        mLoginHelper.init()

        logoTopResource = R.drawable.icn_login_mailplus
        logoBottomResource = R.drawable.icn_login_name_mailplus
        setHelpButtonVisible(false)
        onSettingClickListener = { mLoginHelper.showSettings() }
        InstallReferUtil.pushFirstOpenEventIfNecessary(this)
    }

    override fun onHistoryClick(loginData: LoginData) {
        // Raised here and lowered in onHandleLoginFail, so test code can wait while a login is
        // running.
        CountingIdlingResourceUtil.increaseIdlingResource()
        mLoginHelper.onClickLogin(loginData)
        loginViewModel.resetAppCookieJar()
    }

    override fun onHandleLoginFail(exception: Exception, loginData: LoginData?) {
        // Old-SAS and no-MailPlus errors go only to the helper, without the base handling. SSL
        // errors get only the base handling, without onLoginFailed. Any other error gets both.
        when (exception) {
            is BaseLoginHelper.MultiOldSasException,
            is NoMailPlusException -> mLoginHelper.handleMultiOldSasOrNoMailPlusException(exception)
            is SSLHandshakeException,
            is SSLPeerUnverifiedException -> super.onHandleLoginFail(exception, loginData)
            else -> {
                super.onHandleLoginFail(exception, loginData)
                mLoginHelper.onLoginFailed()
            }
        }
        // Runs after every branch, so each reported failure lowers the counter exactly once.
        CountingIdlingResourceUtil.decreaseIdlingResource()
    }

    /**
     * An untrusted certificate is reported only to the helper, with no base handling here.
     */
    override fun onCertificateUnTrust() {
        mLoginHelper.onLoginFailed()
    }
}
