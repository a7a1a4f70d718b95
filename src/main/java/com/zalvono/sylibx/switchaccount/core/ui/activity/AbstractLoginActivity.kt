/*
 * Builds a sign-in form from address, account, password and HTTPS fields and passes what the user
 * typed to the base class's onClickLogin as a new HistoryRecord. onCreate inflates a layout whose
 * root must be a LoginView and binds all components. It checks HTTPS by default and re-evaluates
 * that box when the address field loses focus. It also prefills the address and account from the
 * intent extras "user_input_address" and "account". Unlike the history screen, this one keeps no
 * stored record: it reads the fields only when the login control is tapped.
 */
package com.zalvono.sylibx.switchaccount.core.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.zalvono.sylib.data.SynoURL
import com.zalvono.sylib.uiguideline.widget.LoginView
import com.zalvono.sylibx.switchaccount.R
import com.zalvono.sylibx.switchaccount.core.history.LoginCommon
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import com.zalvono.sylibx.switchaccount.core.ui.util.ActivityUtil
import com.zalvono.sylibx.switchaccount.core.ui.util.ComponentId
import com.zalvono.sylibx.switchaccount.core.ui.util.LoginUIUtil

abstract class AbstractLoginActivity : AbstractBaseLoginActivity() {

    lateinit var mAddressText: TextView
    lateinit var mAccountText: TextView
    lateinit var mPasswordText: EditText
    lateinit var mHttpsBox: CheckBox
    private lateinit var mLoginView: LoginView

    abstract fun getAppLogoDrawable(): Int

    /**
     * An override must still inflate to a LoginView, otherwise initView throws.
     */
    open fun getLoginViewResourceId(): Int {
        return R.layout.activity_login_sa
    }

    override fun canEditConnectionIfLoginFail(): Boolean {
        return false
    }

    protected fun onShowHelp(@Suppress("UNUSED_PARAMETER") view: View) {
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    private fun initView() {
        @SuppressLint("InflateParams") val rootView =
            View.inflate(this, getLoginViewResourceId(), null) as? LoginView
                ?: throw RuntimeException("getLoginViewResourceId() should extend from sylib.uiguideline.LoginView")
        val drawable = ContextCompat.getDrawable(this, getAppLogoDrawable())
        rootView.setImageViewAppLogo(drawable)
        setContentView(rootView)

        // No ids are passed here, unlike the history screen, and this screen looks up all six
        // components below.
        ComponentId.checkUiComponents(rootView)

        mLoginView = rootView
        mAddressText = ComponentId.ADDRESS.findView(rootView)!!
        mAccountText = ComponentId.ACCOUNT.findView(rootView)!!
        // A view of the wrong widget type throws ClassCastException here, and a missing one throws
        // NullPointerException.
        mPasswordText = ComponentId.PASSWORD.findView<View>(rootView)!! as EditText
        mHttpsBox = ComponentId.HTTPS.findView<View>(rootView)!! as CheckBox
        // This sets the default before any input, and the address focus listener below may change
        // it later.
        mHttpsBox.isChecked = true

        val loginLayout = ComponentId.LOGIN.findView<View>(rootView)!!
        val allConnectionLayout = ComponentId.SWITCH.findView<View>(rootView)!!
        // Only focus loss triggers the check, so typing alone never changes the HTTPS box.
        mAddressText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            // URL 輸入框失去焦點
            if (!hasFocus) {
                // 檢查使用者是否決定使用 HTTPS
                SynoURL.handleAddressUnfocus(mAddressText, mHttpsBox)
            }
        }
        LoginUIUtil().setTextChangeListener(
            mAddressText,
            mAccountText,
            loginLayout
        )
        // This runs after the listeners are attached. A missing or empty extra leaves that field
        // as inflated.
        fillLoginDataFromRecord()
        loginLayout.setOnClickListener { onClickLogin() }
        allConnectionLayout.setOnClickListener { onClickSwitchAccount() }
    }

    /**
     * Fill login data from intent
     */
    private fun fillLoginDataFromRecord() {
        if (intent != null) {
            if (!intent.getStringExtra("user_input_address").isNullOrEmpty()) {
                this.mAddressText.text = intent.getStringExtra("user_input_address")
            }
            if (!intent.getStringExtra("account").isNullOrEmpty()) {
                this.mAccountText.text = intent.getStringExtra("account")
            }
        }
    }

    private fun onClickLogin() {
        // Address and account are trimmed, so " admin " becomes "admin", but the password is kept
        // exactly as typed, spaces included.
        val address = mAddressText.text.toString().trim()
        val account = mAccountText.text.toString().trim()
        val password = mPasswordText.text.toString()
        val isHttps = mHttpsBox.isChecked
        onClickLogin(HistoryRecord(address, account, password, isHttps, LoginCommon.getSynoService(packageName)))
    }

    private fun onClickSwitchAccount() {
        ActivityUtil.navigateToAllConnectionActivity(
            this,
            activityCallBack.allConnectionActivityClass
        )
    }

    /**
     * These getters need initView to have run, because mLoginView is lateinit.
     */
    protected val settingView: ImageView
        get() = mLoginView.setting

    protected val offlineView: TextView
        get() = mLoginView.offline

    protected val helpView: ImageView
        get() = mLoginView.help
}
