package com.zalvono.sylibx.switchaccount.core.ui.activity

import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.ui.BaseLoginPortalActivity
import com.zalvono.sylibx.switchaccount.core.ui.util.ActivityUtil
import com.zalvono.sylibx.switchaccount.core.ui.viewmodel.LoginViewModel

/**
 * The login portal of an app whose users switch between connections: the history connection is
 * logged in through LoginViewModel, and the form and the connection list are the app's screens.
 */
abstract class AbstractSwitchLoginPortalActivity : BaseLoginPortalActivity() {

    abstract override val loginViewModel: LoginViewModel

    override fun login(loginData: LoginData) {
        loginViewModel.login(loginData)
    }

    override fun openLoginForm(loginData: LoginData?) {
        ActivityUtil.navigateToLoginActivity(this, loginData,
            loginViewModel.getActivityCallBack().getLoginActivityClass(), false)
    }

    override fun onAllConnectionClick() {
        ActivityUtil.navigateToAllConnectionActivity(this,
            loginViewModel.getActivityCallBack().getAllConnectionActivityClass())
    }

    override fun onHandleLoginFail(exception: Exception, loginData: LoginData?) {
        super.onHandleLoginFail(exception, loginData)
        val isQuickConnect = RelayUtil.isQuickConnectId(loginData?.baseUrl?.host)
        showLoginError(this, exception, isQuickConnect, loginViewModel.getActivityCallBack(),
            { loginData?.let { login(it) } }, { onCertificateUnTrust() })
    }
}
