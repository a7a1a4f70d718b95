package com.zalvono.sylibx.switchaccount.core.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.ui.BaseLoginActivity
import com.zalvono.sylibx.switchaccount.core.ui.util.LoginUIUtil
import com.zalvono.sylibx.switchaccount.core.ui.viewmodel.LoginViewModel
import com.zalvono.sylibx.switchaccount.core.ui.viewmodel.SwitchLoginViewModel

/**
 * The login form of an app whose users switch between connections: errors are shown with the
 * library's dialogs, and leaving the screen after the account in use was given up logs out.
 */
abstract class AbstractSwitchLoginActivity : BaseLoginActivity() {

    /**
     * Logs out completely; called on back when the account in use was already left.
     */
    abstract fun doLogoutWhenBackPressed()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (viewModel as? LoginViewModel)?.managerContext = this
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if ((viewModel as? SwitchLoginViewModel)?.isCurrentLeaved == true) {
                    doLogoutWhenBackPressed()
                } else {
                    finish()
                }
            }
        })
        LoginUIUtil().setTextChangeListener(formBinding.address, formBinding.account, formBinding.next)
        if (savedInstanceState == null) intent?.data?.let { onWebLoginResult(it) }
    }

    /**
     * The web login comes back through the app's redirect to this screen.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent.data?.let { onWebLoginResult(it) }
    }

    private fun onWebLoginResult(uri: android.net.Uri) {
        (viewModel as? SwitchLoginViewModel)?.authByCode(uri)
    }

    override fun onHandleLoginFail(exception: Exception, loginData: LoginData?) {
        super.onHandleLoginFail(exception, loginData)
        val activityCallBack = (viewModel as? LoginViewModel)?.getActivityCallBack() ?: return
        val isQuickConnect = RelayUtil.isQuickConnectId(loginData?.baseUrl?.host)
        showLoginError(this, exception, isQuickConnect, activityCallBack,
            { viewModel.startLogin() }, { onCertificateUnTrust() })
    }
}

/**
 * Certificate problems ask the user to trust the server (trusting retries, refusing is reported
 * to onUnTrust); other failures get the library's error dialog.
 */
internal fun showLoginError(
    activity: android.app.Activity,
    exception: Exception,
    isQuickConnect: Boolean,
    activityCallBack: com.zalvono.sylibx.switchaccount.core.ui.interfaces.ActivityCallBack,
    reLogin: () -> Unit,
    onUnTrust: () -> Unit,
) {
    val certificateManageActivity = activityCallBack.getCertificateManageActivityClass()
    if (exception is javax.net.ssl.SSLHandshakeException || exception is javax.net.ssl.SSLPeerUnverifiedException) {
        com.zalvono.sylibx.sycertificatemanager.util.CertificateUtil.handleCertificateError(exception, activity,
            object : com.zalvono.sylibx.sycertificatemanager.util.AbstractCertificateUtil.CallBack {
                override fun trust() = reLogin()
                override fun unTrust() = onUnTrust()
            }, certificateManageActivity)
        return
    }
    com.zalvono.sylibx.switchaccount.core.ui.util.LoginErrorUtil.showError(activity, exception, isQuickConnect, false,
        object : com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.ReLoginCallBack {
            override fun onReLogin() = reLogin()
            override fun onCancel() {}
        }, null, certificateManageActivity, activityCallBack.getLoginActivityClass())
}
