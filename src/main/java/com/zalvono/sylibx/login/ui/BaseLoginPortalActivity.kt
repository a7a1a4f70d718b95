package com.zalvono.sylibx.login.ui

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.ui.constant.EosLoginPortalUiConstant
import com.zalvono.sylibx.login.ui.constant.ILoginPortalUiConstant
import com.zalvono.sylibx.login.ui.ext.addInsetsPadding
import com.zalvono.sylibx.login.ui.util.LoginPortalViewBindingHelper
import com.zalvono.sylibx.login.ui.viewmodel.BaseLoginViewModel
import com.zalvono.sylibx.login.ui.viewmodel.BaseRecommendViewModel

/**
 * The first login screen: the app's logo and the recommended connection from the history (one tap
 * logs in again), or a login button that opens the login form when there is no history.
 */
abstract class BaseLoginPortalActivity : AppCompatActivity() {

    abstract val uiConstant: ILoginPortalUiConstant

    abstract val loginViewModel: BaseLoginViewModel

    protected val recommendViewModel: BaseRecommendViewModel by viewModels()

    private lateinit var viewBindingHelper: LoginPortalViewBindingHelper

    @DrawableRes
    var logoTopResource: Int = 0
        set(value) {
            field = value
            viewBindingHelper.getLogoTop().setImageResource(value)
        }

    @DrawableRes
    var logoBottomResource: Int = 0
        set(value) {
            field = value
            viewBindingHelper.getLogoBottom().setImageResource(value)
        }

    /**
     * Runs when the settings button is tapped; the button is hidden while this is null.
     */
    var onSettingClickListener: (() -> Unit)? = null
        set(value) {
            field = value
            viewBindingHelper.getLoginSetting().visibility = if (value == null) View.GONE else View.VISIBLE
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layoutRes = if (uiConstant is EosLoginPortalUiConstant) {
            R.layout.activity_login_portal_eos
        } else {
            R.layout.activity_login_portal
        }
        viewBindingHelper = LoginPortalViewBindingHelper(this, layoutRes)
        viewBindingHelper.setUiConstant(uiConstant, window)
        viewBindingHelper.setViewModel(loginViewModel, recommendViewModel)
        addInsetsPadding(viewBindingHelper.getRoot())

        viewBindingHelper.getLoginSetting().visibility = View.GONE
        viewBindingHelper.getLoginOffline().visibility = View.GONE
        viewBindingHelper.getLoginSetting().setOnClickListener { onSettingClickListener?.invoke() }
        viewBindingHelper.getLoginFields().root.setOnClickListener { onRecommendClick() }
        viewBindingHelper.getLoginButton().setOnClickListener { onLoginButtonClick() }
        viewBindingHelper.getAllConnection().setOnClickListener { onAllConnectionClick() }
        viewBindingHelper.getLoginHelp().setOnClickListener { onHelpClick() }

        loginViewModel.uiEvent.observe(this) { event ->
            event ?: return@observe
            loginViewModel.consumeUiEvent()
            if (event is BaseLoginViewModel.UiEvent.LoginFail) {
                onHandleLoginFail(event.exception, event.loginData)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        recommendViewModel.refresh()
    }

    fun setHelpButtonVisible(isVisible: Boolean) {
        viewBindingHelper.getLoginHelp().visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * A recommended connection without a stored password opens the login form instead.
     */
    private fun onRecommendClick() {
        val loginData = recommendViewModel.loginData ?: return
        if (loginViewModel.isProcessing.get() == true) return
        if (loginData.password == null) {
            openLoginForm(loginData)
            return
        }
        onHistoryClick(loginData)
        login(loginData)
    }

    /**
     * Runs before the login of a history connection starts.
     */
    open fun onHistoryClick(loginData: LoginData) {
    }

    protected abstract fun login(loginData: LoginData)

    /**
     * Opens the login form, prefilled with loginData when given.
     */
    protected abstract fun openLoginForm(loginData: LoginData?)

    protected open fun onLoginButtonClick() {
        openLoginForm(null)
    }

    protected abstract fun onAllConnectionClick()

    protected open fun onHelpClick() {
    }

    open fun onHandleLoginFail(exception: Exception, loginData: LoginData?) {
        loginViewModel.isProcessing.set(false)
    }

    /**
     * The user refused to trust the server's certificate.
     */
    open fun onCertificateUnTrust() {
    }
}
