/*
 * Runs the login form of the switch-account flow for this mail app, using the same
 * SwitchLoginHelper-based view model factory as the connection list. Helpers are injected in
 * onCreate before the base class starts, and each start rechecks the current login data. Backing
 * out logs out and removes data, and web login turns off the pass code screen. Login failures are
 * routed by exception type, and every failure then decreases an idling counter.
 */
package com.zalvono.dsmail.activities

import android.os.Bundle
import androidx.activity.viewModels
import com.zalvono.dsmail.R
import com.zalvono.dsmail.ext.lockPortraitIfPhoneSize
import com.zalvono.dsmail.model.login.BaseLoginHelper
import com.zalvono.dsmail.model.login.LoginManager
import com.zalvono.dsmail.model.login.SwitchLoginHelper
import com.zalvono.dsmail.net.exception.NoMailPlusException
import com.zalvono.dsmail.util.CountingIdlingResourceUtil
import com.zalvono.dsmail.util.loginlogout.LogoutUtils
import com.zalvono.dsmail.viewmodel.AppSwitchLoginViewModel
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.ui.constant.EosLoginUiConstant
import com.zalvono.sylibx.login.ui.constant.ILoginUiConstant
import com.zalvono.sylibx.login.ui.viewmodel.BaseLoginViewModel
import com.zalvono.sylibx.passcode.PassCodeObserver
import com.zalvono.sylibx.switchaccount.core.ui.activity.AbstractSwitchLoginActivity
import javax.inject.Inject
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException

class AppLoginActivity : AbstractSwitchLoginActivity() {

    @Inject
    lateinit var mLoginManager: LoginManager

    @Inject
    lateinit var mSwitchLoginHelper: SwitchLoginHelper

    /**
     * Holds a color resource id, not a resolved color. It is built when the activity is
     * constructed, before injection runs.
     */
    override val uiConstant: ILoginUiConstant = EosLoginUiConstant(R.color.AC4)

    override val viewModel: BaseLoginViewModel by viewModels {
        AppSwitchLoginViewModel.Factory(application, mSwitchLoginHelper)
    }

    override fun doLogoutWhenBackPressed() {
        LogoutUtils.logoutWithRemoveData(this, mLoginManager)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        BaseLoginHelper.getActivityComponent(this).inject(this)
        super.onCreate(savedInstanceState)

        lockPortraitIfPhoneSize(this)
    }

    override fun onLaunchWebLogin() {
        // Keep the pass code screen from showing up while the web login is in progress.
        PassCodeObserver.getInstance().skipPassCode = true
    }

    override fun onStart() {
        super.onStart()
        mSwitchLoginHelper.checkCurrentLoginData()
    }

    override fun onHandleLoginFail(throwable: Exception, postLoginData: LoginData?) {
        // Same routing as the connection list: only the helper for old-SAS or missing-mail-plus
        // errors, only the base handler for SSL errors, and both for the rest.
        when (throwable) {
            is BaseLoginHelper.MultiOldSasException,
            is NoMailPlusException -> mSwitchLoginHelper.handleMultiOldSasOrNoMailPlusException(throwable)
            is SSLHandshakeException,
            is SSLPeerUnverifiedException -> super.onHandleLoginFail(throwable, postLoginData)
            else -> {
                super.onHandleLoginFail(throwable, postLoginData)
                mSwitchLoginHelper.onLoginFailed()
            }
        }
        // Placed after the when, so every failure decreases the counter exactly once, whatever its
        // type.
        CountingIdlingResourceUtil.decreaseIdlingResource()
    }

    override fun onCertificateUnTrust() {
        mSwitchLoginHelper.onLoginFailed()
    }

}
