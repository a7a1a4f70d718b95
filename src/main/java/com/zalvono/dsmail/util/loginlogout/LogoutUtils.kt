/*
 * Logs the current account out in various situations. Most paths share one sequence: finish the
 * cache deinitialization work, log out locally, then run the logout work without a status handler.
 * Some variants first remove stored account data or navigate to the login portal. The switch
 * variant instead runs the logout work with a handler and delays the local logout and the caller's
 * callback until that work ends, successful or not.
 */
package com.zalvono.dsmail.util.loginlogout

import android.app.Activity
import com.zalvono.dsmail.activities.LoginPortalActivity
import com.zalvono.dsmail.model.login.LoginManager
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.sylib.syapi.webapi.work.executor.CoroutineWorkTask
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler
import com.zalvono.sylibx.switchaccount.core.ui.util.ActivityUtil
import kotlin.jvm.JvmStatic

object LogoutUtils {
    @JvmStatic
    fun logoutWhenConnectionDataNotFound(loginManager: LoginManager) {
        logoutWithoutProgress(loginManager)
    }

    fun logoutWhenCurrentLoginDataNotFound(loginManager: LoginManager) {
        logoutWithoutProgress(loginManager)
    }

    fun logoutWhenNeedUpdate(loginManager: LoginManager, activity: Activity) {
        logoutWithoutProgress(loginManager)
        ActivityUtil.navigateWhenLogout(activity, LoginPortalActivity::class.java)
    }


    @JvmStatic
    fun logoutWithRemoveData(activity: Activity, loginManager: LoginManager) {
        // Account data is removed and navigation started before the logout sequence, unlike
        // logoutWhenNeedUpdate, which navigates afterwards.
        HistoryUtils.removeCurrentAccountData(activity)
        ActivityUtil.navigateToLoginPortalActivity(activity, LoginPortalActivity::class.java)
        logoutWithoutProgress(loginManager)
    }

    private fun logoutWithoutProgress(loginManager: LoginManager) {
        StatusManager.getCacheManagerInstance().finishDeinitializationWork()
        loginManager.logout()
        loginManager.executeLogoutWork(null)
    }

    /**
     * Returns the task handler so the caller can follow the running work. onFinish is called from
     * onPostFinally, so it also runs after an exception.
     */
    fun logoutForSwitch(loginManager: LoginManager, onFinish: () -> Unit): CoroutineWorkTask.Handler {
        return loginManager.executeLogoutWork(object : SimpleWorkStatusHandler<Unit>() {
            override fun onPre() {
                super.onPre()
                // Cache deinitialization finishes before the logout work starts.
                StatusManager.getCacheManagerInstance().finishDeinitializationWork()
            }

            override fun onPostException(e: java.lang.Exception) {
                super.onPostException(e)
                e.printStackTrace()
            }

            override fun onPostFinally() {
                super.onPostFinally()
                // Here the local logout follows the logout work; in logoutWithoutProgress it
                // precedes that work.
                loginManager.logout()
                onFinish()
            }
        })
    }
}
