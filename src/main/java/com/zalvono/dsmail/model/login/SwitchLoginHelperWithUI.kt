/*
 * Drives an account switch while showing a "connecting" progress dialog. switchAccount stores the
 * screen to open, starts the login and has a SwitchAccountManager restore the record's connection,
 * with this helper as its login, switch and multiple-login handler. The library calls back here:
 * before switching, the old session is logged out and the app cookie jar is reset. On success the
 * dialog closes and a notice appears if the current account has left; on failure the pending
 * record is cleared and an error is shown. doInit must run before the dialog is used, and
 * switchAccount before any callback that reads the manager.
 */
package com.zalvono.dsmail.model.login

import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zalvono.dsmail.R
import com.zalvono.dsmail.activities.AppLoginActivity
import com.zalvono.dsmail.activities.CertificateManageActivity
import com.zalvono.dsmail.activities.LoginPortalActivity
import com.zalvono.dsmail.ext.toSidVo
import com.zalvono.dsmail.widget.CustomProgressDialog
import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylibx.login.interfaces.LoginHandler
import com.zalvono.sylibx.login.model.AuthVo
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import com.zalvono.sylibx.switchaccount.core.manager.SwitchAccountManager
import com.zalvono.sylibx.switchaccount.core.manager.other.SynoClearableCookieJar
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.MultipleLoginHandler
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.SwitchHandler
import com.zalvono.sylibx.switchaccount.core.ui.util.ActivityUtil
import com.zalvono.sylibx.switchaccount.core.ui.util.LoginErrorUtil
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil
import com.zalvono.sylibx.switchaccount.webapi.ConnectionManager
import com.zalvono.sylibx.switchaccount.webapi.throwable.WebApiException
import javax.inject.Inject

class SwitchLoginHelperWithUI @Inject constructor() :
        SwitchLoginHelper(),
        LoginHandler,
        SwitchHandler,
        MultipleLoginHandler {

    /**
     * Assigned only in doInit; showing or hiding it earlier throws because it is lateinit.
     */
    private lateinit var mProgressDialog: CustomProgressDialog
    /**
     * Assigned only in switchAccount, so resetAppCookieJarCallBack and checkCurrentIsLeave need a
     * switch to have started.
     */
    private lateinit var mSwitchAccountManager: SwitchAccountManager

    private var mNavigateIntent: Intent? = null

    /**
     * Runs inside doTaskBeforeSwitch after logout and connect-data setup, and before the library's
     * own callback continues the switch.
     */
    private val resetAppCookieJarCallBack: () -> Unit = {
        mSwitchAccountManager.resetAppCookieJar(SynoClearableCookieJar(cookieHandler))
    }

    /**
     * Called through injection, so the dialog exists before any switch; the user cannot cancel it.
     */
    @Inject
    fun doInit() {
        mProgressDialog = CustomProgressDialog.newInstance(mActivity)
                .setCancelable(false)
                .setMessage(R.string.connecting)
    }

    private fun showProgress() {
        mProgressDialog.show()
    }

    private fun hideProgress() {
        mProgressDialog.dismiss()
    }

    override fun disableNavigateAnimation(): Boolean {
        return true
    }

    fun switchAccount(historyRecord: HistoryRecord, navigateIntent: Intent, lifecycleOwner: LifecycleOwner) {
        mNavigateIntent = navigateIntent

        showProgress()

        // Runs before the manager exists: while logged in, startLogin only keeps the record
        // pending, and its connect data is set up once the logout callback fires.
        startLogin(historyRecord)

        mSwitchAccountManager = SwitchAccountManager(
                mContext,
                lifecycleOwner.lifecycleScope,
                SynoClearableCookieJar(cookieHandler),
                this, null, null, this, this, false, false
        )
        mSwitchAccountManager.recoverConnection(historyRecord.toLoginData())
    }

    fun release() {
        hideProgress()
    }

    override fun onBeforeSwitchAccount(functionCallBack: () -> Unit) {
        doTaskBeforeSwitch(functionCallBack, resetAppCookieJarCallBack)
    }

    override fun onSuggestConn(authVo: AuthVo, loginData: LoginData, url: String) {

    }

    @Throws(MultiOldSasException::class)
    override fun validateQueryAll(allAPIs: Map<String, ApiVo>, loginData: LoginData) {
        onHandleQueryAllSuccess(allAPIs)
    }

    override fun validateQueryAllWithConnection(loginData: LoginData) {
        onQueryAllWithConnection(loginData)
    }

    override fun onLoginSuccess(authVo: AuthVo, loginData: LoginData) {
        onAuthComplete(authVo, loginData, true)
    }

    override fun onLoginSuccessWithConnection(authVo: AuthVo, loginData: LoginData) {
        onAuthComplete(authVo, loginData, false)
    }

    /**
     * isNewLogin is true for onLoginSuccess and false for the form that comes with a connection;
     * either way the dialog closes before the leave check.
     */
    private fun onAuthComplete(authVo: AuthVo, loginData: LoginData, isNewLogin: Boolean) {
        onAuthComplete(mNavigateIntent, authVo.toSidVo(), loginData, isNewLogin) {
            hideProgress()
            checkCurrentIsLeave()
        }
    }

    override fun onLoginFail(exception: Exception, loginData: LoginData?) {
        handleLoginFail(exception, loginData)
    }

    override fun onOtpError(exception: WebApiException, loginData: LoginData, isSupportTrustDevice: Boolean) {
        handleLoginFail(exception, loginData)
    }

    override suspend fun validateAfterAuthenticated(connectionManager: ConnectionManager, loginData: LoginData) {
    }

    /**
     * onLoginFailed drops the pending record and resets the login manager if no session remains.
     * isQC comes from the base URL host, which is null when loginData is null.
     */
    private fun handleLoginFail(exception: Exception, loginData: LoginData?) {
        onLoginFailed()
        hideProgress()

        val isQC = RelayUtil.isQuickConnectId(loginData?.baseUrl?.host)
        LoginErrorUtil.showError(mActivity, exception, isQC, false, CertificateManageActivity::class.java, AppLoginActivity::class.java)
    }

    override fun onLoginCancel() {
        hideProgress()
    }

    private fun checkCurrentIsLeave() {
        if (mSwitchAccountManager.isCurrentLeaved) {
            ActivityUtil.showCurrentIsLeavedAlertDialog(mActivity, LoginPortalActivity::class.java)
        }
    }

    override fun onSwitchAccountFinish(loginData: LoginData) {

    }
}
