package com.zalvono.dsmail.model.login

import android.content.Context
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.calendar.notify.CalendarAlarmHelper
import com.zalvono.dsmail.model.composer.DelaySendUtil
import com.zalvono.dsmail.model.runtime.CacheManager
import com.zalvono.dsmail.util.alert.AlertUtil
import com.zalvono.dsmail.util.loginlogout.HistoryUtils
import com.zalvono.dsmail.util.loginlogout.LogoutUtils
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.switchaccount.core.history.LoginCommon
import com.zalvono.sylibx.switchaccount.core.history.manager.InvisibleHistoryManager
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import com.zalvono.sylibx.switchaccount.core.manager.CookieManager
import com.zalvono.sylibx.switchaccount.core.manager.other.interfaces.FlowController
import io.reactivex.disposables.Disposable
import javax.inject.Inject

/**
 * Do the login-logout logic and retrieve or update the login data.
 * Handle multiple-account feature related scenario.
 *
 * @see [BaseLoginHelper]
 */
open class SwitchLoginHelper @Inject constructor(): BaseLoginHelper() {

    @Inject lateinit var mCacheManager: CacheManager

    private var originWorkEnvironment: WorkEnvironment? = null
    private var mNewHistoryRecord: HistoryRecord? = null

    private var mLogoutWorkDisposable: Disposable? = null

    fun checkCurrentLoginData() {
        HistoryUtils.checkCurrentLoginData(mActivity, mLoginManager)
    }

    fun doTaskBeforeSwitch(functionCallBack: () -> Unit, resetAppCookieJarCallBack: () -> Unit) {

        // The callback runs only after logout completes. The pending record is set up first, then
        // the cookie jar is reset, and functionCallBack runs last.
        val workHandler = LogoutUtils.logoutForSwitch(mLoginManager) {
            // logout completed
            // setup connection for new host
            setUpConnectDataIfNecessary()
            // reset app cookie Jar at last
            resetAppCookieJarCallBack()

            // do callback when finish logout, setup connection and reset cookie jar
            functionCallBack()
        }

        // Abort the logout work if it is still running when the login finish completable completes.
        mLogoutWorkDisposable?.dispose()
        // Only one subscription is kept: the earlier one is disposed first, so the login finish
        // can only abort the logout work started by the latest switch.
        mLogoutWorkDisposable = mLoginFinishCompletable?.subscribe {
            if (!workHandler.isComplete)
                workHandler.abort()
        }
    }

    /**
     * Form of the older new-connection screen: the switch goes on once the logout is done and the
     * screen has set up its app cookie jar.
     */
    fun doTaskBeforeSwitch(flowController: FlowController, activity: IfSwitchActivity) {
        doTaskBeforeSwitch({ flowController.proceed() }, { activity.doInitAppCookieJar() })
    }

    /**
     * A screen that switches accounts through this helper.
     */
    interface IfSwitchActivity {
        fun doInitAppCookieJar()
    }

    fun onClickLogin(record: HistoryRecord, proceed: ()->Unit) {
        checkAllowLogin {
            startLogin(record)
            proceed()
        }
    }

    fun onClickCurrentRemove(proceed: ()->Unit) {
        checkAllowRemoveCurrent {
            proceed()
        }
    }

    fun getCurrentLoginData(): LoginData? {
        return HistoryUtils.getCurrentLoginData(mLoginManager.workEnvironment)
    }

    /**
     * The current login data in the form of the switchaccount library; null while logged out.
     */
    val currentLoginData: com.zalvono.sylibx.switchaccount.core.manager.other.model.LoginData?
        @JvmName("getCurrentSwitchLoginData")
        get() = getCurrentLoginData()?.let {
            com.zalvono.sylibx.switchaccount.core.manager.other.model.LoginData.fromRecord(HistoryRecord(it, LoginCommon.SynoService.MAIL))
        }

    fun doTaskBeforeRemoveCurrent(context: Context, record: HistoryRecord, flowController: FlowController) {
        // Keep the current WorkEnvironment so that it is still available after logout.
        originWorkEnvironment = mLoginManager.workEnvironment
        LogoutUtils.logoutForSwitch(mLoginManager) {
            removeHistoryAndUnpair(context, record, flowController)
        }
    }

    fun doTaskBeforeRemoveNonCurrent(context: Context, record: HistoryRecord, flowController: FlowController) {
        removeHistoryAndUnpair(context, record, flowController)
    }

    private fun removeHistoryAndUnpair(context: Context, record: HistoryRecord, flowController: FlowController) {
        HistoryUtils.removeHistoryAndUnpair(record, false, context) { result: Boolean ->

            // If unpair failed, keep the record as an invisible history.
            if(!result) {
                addUnpairFailedRecord(context, record)
            }

            // Do callback when removing account finished.
            flowController.proceed()
        }
    }

    /**
     * The record is kept invisibly only when cookie data exists for it.
     */
    private fun addUnpairFailedRecord(context: Context, historyRecord: HistoryRecord) {
        val applicationContext = context.applicationContext

        // If there is no cookie data for this record, nothing happens.
        val cookieManager = CookieManager.getInstance(applicationContext)
        cookieManager.getCookieData(historyRecord) ?: return

        val invisibleHistoryManager = InvisibleHistoryManager.getInstance(applicationContext)
        invisibleHistoryManager.addHistory(historyRecord)
    }

    /**
     * With no active session there is nothing to lose, so all checks are skipped.
     */
    fun checkAllowLogin(proceed: () -> Unit) {
        if (!mLoginManager.isLogin) {
            proceed()
            return
        }

        // A pending delayed send blocks the switch outright. Only an alert is shown and proceed is
        // never called.
        if (DelaySendUtil.isWithDelaySend()) {
            AlertUtil.showAlert(mActivity, R.string.delay_send_warning)
        } else if (CalendarAlarmHelper.needShowAlertOnSwitchAccount()) {
            showAlertOnLogin(R.string.calendar_alarm_switch_account_warning) {
                // Re-check the conditions once the alert is confirmed.
                checkAllowLogin(proceed)
            }
        } else if (mCacheManager.isWithUnSyncActions()) {
            showAlertOnLogin(R.string.unsync_action_warning) {
                proceed()
            }
        } else {
            proceed()
        }
    }

    /**
     * Removing the current account checks only for delayed sends. Calendar alarms and unsynced
     * actions are not checked here.
     */
    private fun checkAllowRemoveCurrent(proceed: () -> Unit) {
        if (DelaySendUtil.isWithDelaySend()) {
            AlertUtil.showAlert(mActivity, R.string.delay_send_warning)
        } else {
            proceed()
        }
    }

    private fun showAlertOnLogin(message: Int, onConfirm: () -> Unit) {
        AlertUtil.showConfirm(mActivity, null as String?,
                message, R.string.str_continue, R.string.str_cancel) {
            onConfirm()
        }
    }

    private fun setUpConnectDataIfNecessary() {
        mNewHistoryRecord?.let {
            setupConnectData(it)
            // Cleared after use so a later logout does not set up connect data for the same record
            // again.
            mNewHistoryRecord = null
        }
    }

    override fun startLogin(record: HistoryRecord) {
        // Set up the connect data if there is no previous session.
        // Otherwise, record the new HistoryRecord and wait for the previous session end.
        if (!mLoginManager.isLogin) {
            // Reset the login manager before login for a new connection.
            mLoginManager.reset()

            setupConnectData(record)
        } else {
            // The previous session is still active, so connect data cannot be set up yet. The
            // record waits here until the logout callback calls setUpConnectDataIfNecessary().
            mNewHistoryRecord = record
        }

        super.startLogin(record)
    }

    override fun onLoginFailed() {
        // Drop the pending record so a logout that completes later does not set up connect data
        // for the failed login.
        mNewHistoryRecord = null

        // Reset the login manager if there is no existing login session.
        if (!mLoginManager.isLogin) {
            mLoginManager.reset()
        }
        super.onLoginFailed()
    }

    fun clearOriginWorkEnvironment() {
        originWorkEnvironment = null
    }

    /**
     * Prefers the environment saved before removing the current account, so it is still available
     * after logout.
     */
    override val workEnvironment: WorkEnvironment
        get() = originWorkEnvironment ?: super.workEnvironment

}
