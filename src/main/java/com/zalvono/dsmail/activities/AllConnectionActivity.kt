/*
 * Shows the list of saved account connections and adapts the shared switch-account screen to this
 * mail app by overriding its callbacks. Dependencies are injected in onCreate. The injected
 * SwitchLoginHelper then backs most callbacks: it builds the view model, rechecks the current
 * login on each start, runs tasks before a removal and handles logout and login failures. Picking
 * the current account goes back to MainActivity, while logging in from a history record goes
 * through the helper first.
 */
package com.zalvono.dsmail.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.zalvono.dsmail.R
import com.zalvono.dsmail.ext.lockPortraitIfPhoneSize
import com.zalvono.dsmail.model.login.BaseLoginHelper
import com.zalvono.dsmail.model.login.SwitchLoginHelper
import com.zalvono.dsmail.model.push.record.PushRecordHelper
import com.zalvono.dsmail.net.exception.NoMailPlusException
import com.zalvono.dsmail.viewmodel.AppSwitchLoginViewModel
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.switchaccount.core.history.manager.InvisibleHistoryManager
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.FlowController
import com.zalvono.sylibx.switchaccount.core.ui.activity.AbstractAllConnectionActivity
import com.zalvono.sylibx.switchaccount.core.ui.viewmodel.SwitchLoginViewModel
import javax.inject.Inject
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException

class AllConnectionActivity : AbstractAllConnectionActivity() {

    @Inject
    lateinit var mSwitchLoginHelper: SwitchLoginHelper

    /**
     * The factory lambda runs only when the view model is first requested, so mSwitchLoginHelper
     * must already be injected by then.
     */
    override val switchLoginViewModel: SwitchLoginViewModel by viewModels {
        AppSwitchLoginViewModel.Factory(application, mSwitchLoginHelper)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate so the helper is set before the base class runs;
        // reading the lateinit helper earlier would throw.
        BaseLoginHelper.getActivityComponent(this).inject(this)
        super.onCreate(savedInstanceState)

        lockPortraitIfPhoneSize(this)
    }

    override fun onStart() {
        super.onStart()
        mSwitchLoginHelper.checkCurrentLoginData()
    }

    /**
     * The entry leaves the invisible history only when the logout succeeded and used web login,
     * but the origin work environment is cleared in every case, failed logouts included.
     */
    override fun onLogoutFinish(historyRecord: HistoryRecord, isCurrent: Boolean, isSuccess: Boolean, isUseWebLogin: Boolean) {
        if (isSuccess && isUseWebLogin) {
            InvisibleHistoryManager.getInstance(this).removeHistory(historyRecord)
        }
        mSwitchLoginHelper.clearOriginWorkEnvironment()
    }

    override fun onClickCurrent(historyRecord: HistoryRecord) {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // Finishing takes this screen off the back stack, so Back from MainActivity does not
        // return here.
        finish()
    }

    override fun onClickHistoryLogin(historyRecord: HistoryRecord) {
        // The base login is passed as a callback, so it runs only if and when the helper invokes
        // it.
        mSwitchLoginHelper.onClickLogin(historyRecord) { super.onClickHistoryLogin(historyRecord) }
    }

    override fun onClickCurrentRemove(historyRecord: HistoryRecord) {
        mSwitchLoginHelper.onClickCurrentRemove { super.onClickCurrentRemove(historyRecord) }
    }

    override fun onHandleLoginFail(throwable: java.lang.Exception, postLoginData: LoginData?) {
        // Old-SAS and missing-mail-plus errors go only to the helper. SSL errors go only to the
        // base handler, without marking the login failed. Any other error goes to the base handler
        // first and then marks the login failed.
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
    }

    override fun onCertificateUnTrust() {
        mSwitchLoginHelper.onLoginFailed()
    }

    override fun doTaskBeforeRemoveCurrent(historyRecord: HistoryRecord, flowController: FlowController) {
        mSwitchLoginHelper.doTaskBeforeRemoveCurrent(this, historyRecord, flowController)
    }

    override fun doTaskBeforeRemoveHistory(historyRecord: HistoryRecord, flowController: FlowController) {
        mSwitchLoginHelper.doTaskBeforeRemoveNonCurrent(this, historyRecord, flowController)
    }

    override fun getRecordBadgeNumber(record: HistoryRecord): Int = PushRecordHelper.getUnreadCount(record)

    override fun getCurrentRecordColor(record: HistoryRecord): Int = resources.getColor(R.color.current_account_color)

}
