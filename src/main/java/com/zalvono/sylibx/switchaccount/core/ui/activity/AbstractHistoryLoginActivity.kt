/*
 * Shows a saved login record as a one-tap sign-in screen. onCreate inflates a layout whose root
 * must be a HistoryLoginView, sets the app logo and binds the address text, the account text, and
 * the login and switch controls. Each onResume reloads the recommended record from
 * ShareHistoryManager. If no record or no password is found, it sends the user to the login
 * activity class from activityCallBack. Otherwise it stores the record in mHistoryRecord, which
 * the login click turns into a new HistoryRecord for the base class's onClickLogin.
 */
package com.zalvono.sylibx.switchaccount.core.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.zalvono.sylib.uiguideline.widget.HistoryLoginView
import com.zalvono.sylibx.switchaccount.R
import com.zalvono.sylibx.switchaccount.core.history.LoginCommon
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import com.zalvono.sylibx.switchaccount.core.ui.util.ActivityUtil
import com.zalvono.sylibx.switchaccount.core.ui.util.ComponentId
import com.zalvono.sylibx.switchaccount.core.ui.util.KeyboardUtil

abstract class AbstractHistoryLoginActivity : AbstractBaseLoginActivity() {

    lateinit var mAddressText: TextView
    lateinit var mAccountText: TextView
    private lateinit var mHistoryLoginView: HistoryLoginView

    abstract fun getAppLogoDrawable(): Int

    /**
     * Subclasses may return another layout, but initView throws unless its root inflates to a
     * HistoryLoginView.
     */
    open fun getHistoryLoginViewResourceId(): Int {
        return R.layout.activity_history_login_sa
    }

    override fun canEditConnectionIfLoginFail(): Boolean {
        return true
    }

    protected fun onShowHelp(@Suppress("UNUSED_PARAMETER") view: View) {
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    protected override fun onResume() {
        super.onResume()
        // The record is reloaded on every resume, not only once in onCreate, so a record changed
        // while another activity was in front is shown on return.
        getHistoryData()
    }

    private fun getHistoryData() {
        val appContext = applicationContext

        // user 輸入此次開啟 App 的最新資料
        val recommendAccount = ShareHistoryManager.getInstance(appContext).recommendHistory

        // 沒有 history 就進入登入頁面
        if (recommendAccount?.password == null) {
            ActivityUtil.navigateToLoginActivity(
                this,
                activityCallBack.loginActivityClass,
                recommendAccount
            )
            // Returning here leaves mHistoryRecord and the text fields unchanged, and this
            // activity is not finished by this method.
            return
        }
        // This is set only after the password check, so any record that onClickLogin reads here
        // has a non-null password.
        mHistoryRecord = recommendAccount

        mAddressText.text = recommendAccount.userInputAddress

        val forDisplay = recommendAccount.account
        val encryptedConnection = "(" + getString(R.string.str_encrypted_connection) + ")"
        // For account "admin" over HTTPS this shows "admin (…)" with the localized
        // encrypted-connection text inside the brackets; over HTTP it shows just "admin".
        val account = if (recommendAccount.isHttps) "$forDisplay $encryptedConnection" else forDisplay
        mAccountText.text = account

        KeyboardUtil.hideKeyboard(mAddressText)
    }

    private fun initView() {
        // The cast fails fast with a RuntimeException when an overridden layout has a different
        // root type.
        @SuppressLint("InflateParams") val rootView =
            View.inflate(this, getHistoryLoginViewResourceId(), null) as? HistoryLoginView
                ?: throw RuntimeException("getLoginViewResourceId() should extend from sylib.uiguideline.HistoryLoginView")
        val drawable = ContextCompat.getDrawable(this, getAppLogoDrawable())
        rootView.setImageViewAppLogo(drawable)
        setContentView(rootView)

        // HTTPS and PASSWORD are passed here, and this screen never looks up either of them.
        ComponentId.checkUiComponents(rootView, ComponentId.HTTPS, ComponentId.PASSWORD)

        mHistoryLoginView = rootView

        // The !! throws NullPointerException when the layout lacks one of these components.
        mAddressText = ComponentId.ADDRESS.findView(rootView)!!
        mAccountText = ComponentId.ACCOUNT.findView(rootView)!!

        val loginLayout = ComponentId.LOGIN.findView<View>(rootView)!!
        val allConnectionLayout = ComponentId.SWITCH.findView<View>(rootView)!!

        loginLayout.setOnClickListener { onClickLogin() }
        allConnectionLayout.setOnClickListener { onClickSwitchAccount() }
    }

    private fun onClickLogin() {
        val record = mHistoryRecord
        // Null when getHistoryData has not run or has redirected instead of loading a record, and
        // then a tap does nothing.
        if (record != null) {
            val address = record.userInputAddress
            val account = record.account
            val password = record.password
            val isHttps = record.isHttps
            val packageName = packageName
            // The password is non-null because of the check in getHistoryData, but a null address
            // or account still throws here. The service comes from this app's package name, not
            // from the stored record.
            onClickLogin(HistoryRecord(address!!, account!!, password!!, isHttps, LoginCommon.getSynoService(packageName)))
        }
    }

    private fun onClickSwitchAccount() {
        ActivityUtil.navigateToAllConnectionActivity(
            this,
            activityCallBack.allConnectionActivityClass
        )
    }

    /**
     * These getters read through the lateinit view, so using them before initView runs throws
     * UninitializedPropertyAccessException.
     */
    protected val settingView: ImageView
        get() = mHistoryLoginView.getSetting()

    protected val offlineView: TextView
        get() = mHistoryLoginView.offline

    protected val helpView: ImageView
        get() = mHistoryLoginView.help
}
